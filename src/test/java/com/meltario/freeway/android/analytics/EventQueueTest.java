package com.meltario.freeway.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.StandInClient.waitFor;
import static testsupport.StandInClient.pointAppAt;

import android.content.Context;
import android.content.SharedPreferences;

import app.binding.Injector;

import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * Events the app tracks wait in their queue and go to the server stand-in's logEvent together;
 * a batch that fails to go out is queued again.
 */
@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {

    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private final MetricsTracker tracker = Injector.get(MetricsTracker.class);
    private StandInServer server;
    private final AtomicInteger writes = new AtomicInteger();
    private final SharedPreferences.OnSharedPreferenceChangeListener queueWrites = (file, key) -> {
        if (PrefKey.TIMER_BASED_EVENTS.name().equals(key)) {
            writes.incrementAndGet();
        }
    };

    @Before
    public void startWithFreewayEventsOn() throws Exception {
        server = new StandInServer(0).start();
        pointAppAt(server, prefs, null);
        // As the server's client config turns them on.
        Injector.get(ConfigParamController.class).saveConfig(new JSONObject().put("isFreewayEventEnabled", "true"));
        tracker.setUploadEnabled(false);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void trackedEventsReachTheServerInOneUpload() throws Exception {
        trackThreeEvents();
        String queued = prefs.getStringValue(PrefKey.TIMER_BASED_EVENTS, true);
        assertTrue(queued.contains("SEARCH") && queued.contains("RATING_PROMPT") && queued.contains("APP_INSTALL"));

        tracker.setUploadEnabled(true);
        tracker.uploadEvents(EventTrigger.TimerBasedEvents);

        waitFor(() -> !server.getEventUploads().isEmpty());
        Thread.sleep(300);
        assertEquals(1, server.getEventUploads().size());
        // The whole queue went out in that one request and none of it came back.
        assertTrue(server.getEventUploads().get(0).contains("SEARCH"));
        assertTrue(server.getEventUploads().get(0).contains("APP_INSTALL"));
        assertNull(prefs.getStringValue(PrefKey.TIMER_BASED_EVENTS, true));
    }

    @Test
    public void aFailedUploadIsQueuedAgainAndSentWithTheNextOne() throws Exception {
        SharedPreferences file = RuntimeEnvironment.getApplication()
                .getSharedPreferences("freeway_preferences", Context.MODE_PRIVATE);
        file.registerOnSharedPreferenceChangeListener(queueWrites);
        trackThreeEvents();
        waitFor(() -> file.getString(PrefKey.TIMER_BASED_EVENTS.name(), "").contains("APP_INSTALL"));
        writes.set(0);
        server.stop();

        // The queue is taken for the upload and, once the upload fails, written back.
        tracker.setUploadEnabled(true);
        tracker.uploadEvents(EventTrigger.TimerBasedEvents);
        waitFor(() -> writes.get() >= 2
                && String.valueOf(prefs.getStringValue(PrefKey.TIMER_BASED_EVENTS, true)).contains("RATING_PROMPT"));

        server = new StandInServer(0).start();
        prefs.storeString(PrefKey.FREEWAY_API_ENDPOINT, server.getApiEndpoint(), true);
        tracker.uploadEvents(EventTrigger.TimerBasedEvents);

        waitFor(() -> !server.getEventUploads().isEmpty());
        Thread.sleep(300);
        assertEquals(1, server.getEventUploads().size());
        assertTrue(server.getEventUploads().get(0).contains("RATING_PROMPT"));
        assertNull(prefs.getStringValue(PrefKey.TIMER_BASED_EVENTS, true));
    }

    private void trackThreeEvents() {
        Map<String, Object> search = new HashMap<>();
        search.put(MetricsTracker.EventField.text.toString(), "chat");
        tracker.trackEvent(EventType.SEARCH, search);
        tracker.trackEvent(EventType.RATING_PROMPT, new HashMap<>());
        Map<String, Object> install = new HashMap<>();
        install.put(MetricsTracker.EventField.campaignId.toString(), "101");
        tracker.trackEvent(EventType.APP_INSTALL, install, EventTarget.Freeway);
    }
}
