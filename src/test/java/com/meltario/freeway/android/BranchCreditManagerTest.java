package com.meltario.freeway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.pointAppAt;
import static testsupport.StandInClient.waitFor;

import android.os.Looper;

import app.binding.Injector;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * The referral credit check. The Branch stand-in cannot be reached, so a check ends in its error
 * path: credits that Branch already redeemed but the server never confirmed are sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchCreditManagerTest {

    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = new StandInServer(0).start();
        JSONObject verified = signUp(server, "84", "912345670", "device-16");
        pointAppAt(server, prefs, verified.getString("token"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pendingCreditsAreConfirmedWithTheServerAndCounted() throws Exception {
        prefs.setInt(PrefKey.PENDING_BRANCH_CREDIT_TO_REDEEM, 3, true);
        BranchCreditManager credits = Injector.get(BranchCreditManager.class);
        List<String> shown = new CopyOnWriteArrayList<>();
        credits.setBalanceListener(shown::add);

        credits.refresh();
        waitFor(() -> shown.contains("3"));

        assertEquals("0", shown.get(0));
        assertEquals(0, prefs.getInt(PrefKey.PENDING_BRANCH_CREDIT_TO_REDEEM, true));
        assertTrue(prefs.getStringValue(PrefKey.BALANCE, true).length() > 0);
        // The total is kept, so the next check starts from it and has nothing left to send.
        shown.clear();
        credits.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", shown.get(0));
    }
}
