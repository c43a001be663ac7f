package com.meltario.freeway.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.post;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.waitFor;
import static testsupport.StandInClient.pointAppAt;
import static testsupport.StandInClient.pointSdkAt;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.binding.Injector;

import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.branch.RegistrationResponseHandler;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.StandInServer;

/**
 * Events the app tracks wait in their queue and go to the server stand-in's logEvent together;
 * a batch that fails to go out is queued again; a used catalogue app's session goes there with
 * its campaign.
 */
@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {

    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private final MetricsTracker tracker = Injector.get(MetricsTracker.class);
    private StandInServer server;
    private ServiceController<FreewayManageTimerService> service;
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
        if (service != null) {
            service.destroy();
            com.meltario.freewaysdk.android.Session.close();
            com.meltario.freewaysdk.android.web.ApiEndpoints.setApiEndpoint(null);
        }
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

    @Test
    public void sessionOfAUsedCatalogueAppReachesTheServerWithItsCampaign() throws Exception {
        // A US user, signed up with the server's client config, who claimed ChatLine's offer (101).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5d0c9e4a7b21f836");
        JSONObject user = signUp(server, "1", "2025550125", "device-25");
        new RegistrationResponseHandler().handleRegistrationResponse(user);
        post(server, "claimCampaign", "id=101&token=" + user.getString("token"));
        // The timer service starts as after sign-up: the SDK (at the stand-in), uploads and the
        // foreground-app timer; it hears the catalogue that the launcher fetches.
        pointSdkAt(server, prefs);
        service = Robolectric.buildService(FreewayManageTimerService.class).create().startCommand(0, 1);
        CatalogManager catalog = Injector.get(CatalogManager.class);
        catalog.restartRefreshTimer();
        waitFor(catalog::hasActiveOffers);

        // ChatLine brought to the front twice, for a while each time, and left with Home.
        UsageStatsManager usageStats = (UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        for (String app : new String[] {"com.example.chatline", "com.android.launcher3",
                "com.example.chatline", "com.android.launcher3"}) {
            shadowOf(usageStats).addEvent(app, System.currentTimeMillis() - 1, UsageEvents.Event.ACTIVITY_RESUMED);
            Thread.sleep(3000);
        }

        waitFor(() -> sessionUpload() != null);
        JSONObject session = sessionUpload();
        assertEquals("com.example.chatline", session.getString("packageName"));
        assertEquals("101", session.getString("campaignId"));
        assertEquals("2001", session.getString("appId"));
        assertTrue(session.getLong("duration") > 0);
    }

    /** The first app session event that reached the stand-in's logEvent, or null. */
    private JSONObject sessionUpload() {
        try {
            for (String upload : server.getEventUploads()) {
                JSONArray events = new JSONObject(upload).getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    if ("APP_SESSION_TIME_DETAILED".equals(events.getJSONObject(i).optString("eventName"))) {
                        return events.getJSONObject(i);
                    }
                }
            }
            return null;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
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
