package com.meltario.freeway.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.binding.Injector;

import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.ui.FreewayCategoryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;
import vms.com.vn.mobifonego.R;

/**
 * The settings pane of the home screen, with a user signed in at the server stand-in: log out,
 * reset, the server refusing the user's token, and no language choice where nothing wires it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsFragmentTest {

    private static final String PHONE = "912345615";
    private static final String DEVICE = "device-15";
    private static final String SIGN_UP_ACTION = "com.meltario.sponsered.open.authenticate.mobifonego";

    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private StandInServer server;
    private JSONObject user;
    private ActivityController<FreewayCategoryActivity> controller;
    private FreewayCategoryActivity home;

    @Before
    public void signInAndOpenHome() throws Exception {
        server = new StandInServer(0).start();
        user = signUp(server, "84", PHONE, DEVICE);
        prefs.storeString(PrefKey.FREEWAY_API_ENDPOINT, server.getApiEndpoint(), true);
        prefs.storeString(PrefKey.APP_AUTH_TOKEN, user.getString("token"), true);
        prefs.storeString(PrefKey.COUNTRY_CODE, "84", true);
        prefs.storeString(PrefKey.PHONE_NUMBER, PHONE, true);
        ApiEndpoints.setSecureScheme(false);

        controller = Robolectric.buildActivity(FreewayCategoryActivity.class).setup();
        home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        server.stop();
        BaseFreewayApplication2.finishBroadcastEnabled = true;
    }

    @Test
    public void logOutClearsTheUserAndReturnsToSignUp() {
        settingsRow(R.id.btn_sign_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(prefs.getStringValue(PrefKey.APP_AUTH_TOKEN, true));
        assertNull(prefs.getStringValue(PrefKey.PHONE_NUMBER, true));
        Intent signUp = nextStarted(SIGN_UP_ACTION);
        assertNotNull(signUp);
        assertTrue(signUp.getBooleanExtra("com.meltario.freeway.android.extra.sign.in.request", false));
        // The finish broadcast closes the screens left behind.
        assertTrue(home.isFinishing());
    }

    @Test
    public void resetAsksTheServerBeforeItResets() throws Exception {
        prefs.setInt(PrefKey.BALANCE, 7, true);
        prefs.storeString(PrefKey.PENDING_TOPUP_DATA_AMOUNT, "500", true);

        settingsRow(R.id.btn_reset).performClick();

        // The request is out: its progress dialog shows and nothing local is reset yet.
        assertTrue(home.dialogManager.isDialogShowing(550));
        assertEquals(7, prefs.getInt(PrefKey.BALANCE, true));

        waitFor(() -> prefs.getBooleanValue(PrefKey.IS_RESET_DONE, false));
        assertEquals(0, prefs.getInt(PrefKey.BALANCE, true));
        assertNull(prefs.getStringValue(PrefKey.PENDING_TOPUP_DATA_AMOUNT, true));
        assertEquals(String.valueOf(user.getInt("userId")), prefs.getStringValue(PrefKey.APP_USER_ID, true));
        assertFalse(home.dialogManager.isDialogShowing(550));
    }

    @Test
    public void tokenRefusedByTheServerLogsTheUserOut() throws Exception {
        prefs.storeString(PrefKey.APP_AUTH_TOKEN, "no-such-token", true);
        prefs.setInt(PrefKey.BALANCE, 7, true);

        settingsRow(R.id.btn_reset).performClick();

        // 401: the user is logged out and the reset is not applied.
        waitFor(() -> prefs.getStringValue(PrefKey.APP_AUTH_TOKEN, true) == null);
        assertNull(prefs.getStringValue(PrefKey.PHONE_NUMBER, true));
        assertFalse(prefs.getBooleanValue(PrefKey.IS_RESET_DONE, false));
        assertEquals(7, prefs.getInt(PrefKey.BALANCE, true));
    }

    @Test
    public void languageChoicesThatThisBuildDoesNotWireAreNotShown() {
        // The app follows the device's language in a build that is not a development build.
        assertFalse(home.getResources().getBoolean(R.bool.is_development));
        assertEquals(View.GONE, settingsRow(R.id.btn_locale_change).getVisibility());
    }

    private View settingsRow(int id) {
        View row = home.findViewById(id);
        assertNotNull(row);
        return row;
    }

    private Intent nextStarted(String action) {
        Intent intent;
        while ((intent = shadowOf(home).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
