package com.meltario.freeway.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.pointAppAt;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import app.binding.Injector;
import app.resources.ResourceIds;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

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
        JSONObject verified = signUp(server, "84", "912345671", "device-17");
        pointAppAt(server, prefs, verified.getString("token"));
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
}
