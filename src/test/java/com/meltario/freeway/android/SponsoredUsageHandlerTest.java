package com.meltario.freeway.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.waitFor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.binding.Injector;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.ApiEndpoints;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * Sponsored usage for a user with no stored stats: it is taken from the catalogue, and when the
 * catalogue has not arrived yet, as soon as it does. Free data that the catalogue shows used up
 * raises the exhaust notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsoredUsageHandlerTest {

    /** One claimed offer whose app has used 5000 bytes, as the stand-in serves its catalogue. */
    private static final String CATALOG = "{\"categories\":[{\"id\":1,\"name\":\"Social\"}],\"campaigns\":[{\"id\":101,"
            + "\"type\":\"OFFERS\",\"name\":\"ChatLine free\",\"categoryId\":1,\"startTime\":\"2024-01-01T00:00:00.000Z\","
            + "\"usageLimit\":524288000,\"claimed\":true,\"usage\":{\"2001\":5000},\"contents\":[{\"id\":2001,"
            + "\"name\":\"ChatLine\",\"packageName\":\"com.example.chatline\"}]}]}";

    @Rule
    public final TemporaryFolder data = new TemporaryFolder();

    private final CatalogManager catalog = Injector.get(CatalogManager.class);
    private StandInServer server;

    @After
    public void stop() {
        catalog.stopRefreshTimer();
        server.stop();
    }

    @Test
    public void usageComesFromTheCatalogueOnceItArrives() throws Exception {
        Files.write(new File(data.getRoot(), "catalog.json").toPath(), CATALOG.getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(0, data.getRoot()).start();
        PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
        prefs.storeString(PrefKey.FREEWAY_API_ENDPOINT, server.getApiEndpoint(), true);
        prefs.storeString(PrefKey.APP_USER_ID, "42", true);
        ApiEndpoints.setSecureScheme(false);

        SponsoredUsageHandler usage = new SponsoredUsageHandler();
        usage.init(RuntimeEnvironment.getApplication());
        usage.startLoad();
        Thread.sleep(300);
        assertEquals(0, usage.getTotalConsumedData("com.example.chatline"));

        catalog.restartRefreshTimer();
        waitFor(() -> usage.getTotalConsumedData("com.example.chatline") == 5000);
    }

    @Test
    public void usedUpOfferRaisesTheExhaustNotification() throws Exception {
        // The claimed offer's app has used all of its 524288000 bytes.
        Files.write(new File(data.getRoot(), "catalog.json").toPath(),
                CATALOG.replace("{\"2001\":5000}", "{\"2001\":524288000}").getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(0, data.getRoot()).start();
        Injector.get(PreferenceHelper.class).storeString(PrefKey.FREEWAY_API_ENDPOINT, server.getApiEndpoint(), true);
        ApiEndpoints.setSecureScheme(false);

        catalog.restartRefreshTimer();

        // The data-limit notification of campaign 101 (id 101 + 100), at the default threshold, 100 %.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(201) != null);
        Notification exhausted = shadowOf(notifications).getNotification(201);
        assertEquals("You have used 100% of your free data for ChatLine.",
                exhausted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
