package com.meltario.freeway.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import app.binding.Injector;
import app.resources.ResourceIds;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import stubs.server.StandInServer;

/** The device boots: the receiver the manifest declares starts the timer service for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedIntentReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = new StandInServer(0).start();
        post("authenticate", "countryCode=84&phoneNumber=912345671&deviceSecret=device-17");
        JSONObject verified = post("verifyCode", "countryCode=84&phoneNumber=912345671&deviceSecret=device-17&code="
                + server.lastVerificationCode("912345671"));
        prefs.storeString(PrefKey.FREEWAY_API_ENDPOINT, server.getApiEndpoint(), true);
        prefs.storeString(PrefKey.APP_AUTH_TOKEN, verified.getString("token"), true);
        ApiEndpoints.setSecureScheme(false);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bootStartsTheTimerServiceWhichPostsItsNotification() {
        Intent started = boot();
        assertEquals(FreewayManageTimerService.class.getName(), started.getComponent().getClassName());

        ServiceController<FreewayManageTimerService> controller =
                Robolectric.buildService(FreewayManageTimerService.class, started).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertEquals(11, service.getLastForegroundNotificationId());
        Notification notification = service.getLastForegroundNotification();
        assertEquals(app.getString(ResourceIds.app_name), notification.extras.getString(Notification.EXTRA_TITLE));

        // Stopped while the user is still signed in, the service starts itself again.
        controller.destroy();
        assertEquals(FreewayManageTimerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootWithoutATokenStartsNothing() {
        prefs.storeString(PrefKey.APP_AUTH_TOKEN, null, true);
        assertNull(boot());
    }

    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://" + server.getApiEndpoint() + "/scspsd/v2/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
