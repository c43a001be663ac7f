package com.meltario.freeway.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.pointAppAt;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.binding.Injector;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** The Play Store's install-referrer broadcast, delivered to the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class ReferralBroadcastReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private StandInServer server;

    /** The install event that the receiver tracks goes to the server stand-in. */
    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        server = new StandInServer(0).start();
        pointAppAt(server, prefs, null);
    }

    @After
    public void stopTheStandIn() {
        server.stop();
    }

    @Test
    public void onlyTheFirstReferrerIsKept() {
        sendReferrer("utm_source%3Dfriend%26utm_campaign%3Dinvite");
        assertEquals("utm_source=friend&utm_campaign=invite",
                prefs.getStringValue(PrefKey.FREEWAY_INSTALLED_REFFEREL, true));

        sendReferrer("utm_source%3Dother");
        assertEquals("utm_source=friend&utm_campaign=invite",
                prefs.getStringValue(PrefKey.FREEWAY_INSTALLED_REFFEREL, true));
    }

    private void sendReferrer(String referrer) {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
