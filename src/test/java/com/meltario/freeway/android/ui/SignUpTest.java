package com.meltario.freeway.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import app.binding.Injector;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;
import vms.com.vn.mobifonego.R;

/**
 * Sign-up from the splash screen with a US number (the one country the app signs up without
 * starting the sponsorship SDK): the number, the code the server stand-in "sends by SMS", and
 * what the screens do with the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private static final String PHONE = "2025550143";

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private StandInServer server;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        server = new StandInServer(0).start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3b2c71d04e5a68");
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        prefs.storeString(PrefKey.FREEWAY_API_ENDPOINT, server.getApiEndpoint(), true);
        prefs.setBoolean(PrefKey.USE_HTTPS, false, true);
        ApiEndpoints.setSecureScheme(false);
    }

    @After
    public void stopTheStandIn() {
        server.stop();
    }

    @Test
    public void verifiedCodeStoresTheTokenAndGoesOn() {
        VerificationActivity verification = registerNumber();
        assertEquals("+1 " + PHONE, ((TextView) verification.findViewById(R.id.mobile_number)).getText().toString());

        enterCode(verification, server.lastVerificationCode(PHONE));
        waitFor(() -> !TextUtils.isEmpty(prefs.getStringValue(PrefKey.APP_AUTH_TOKEN, true)));

        assertTrue(prefs.getBooleanValue(PrefKey.IS_REGISTRATION_DONE, false));
        assertEquals("+1" + PHONE, prefs.getStringValue(PrefKey.APP_CUSTOMER_ID, true));
        // Message 1008: the timer service starts, and the launcher's catalogue check follows.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(FreewayManageTimerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void wrongCodeKeepsTheUserOnVerificationWithTheServersError() {
        VerificationActivity verification = registerNumber();
        String code = server.lastVerificationCode(PHONE);
        enterCode(verification, code.equals("1111") ? "2222" : "1111");
        waitFor(() -> messageOfLatestDialog() != null && messageOfLatestDialog().contains("not valid"));

        assertEquals("The verification code is not valid.", messageOfLatestDialog());
        assertFalse(verification.isFinishing());
        assertNull(prefs.getStringValue(PrefKey.APP_AUTH_TOKEN, true));
    }

    @Test
    public void emptyNumberIsRefusedBeforeAnyRequest() {
        AuthenticateActivity signUp = openSignUp();
        ((TextView) signUp.findViewById(R.id.country_code_edit_text)).setText("+1");
        signUp.findViewById(R.id.ok_btn).performClick();
        runMainLooper(500);

        assertEquals("Please fill in all fields.", messageOfLatestDialog());
        assertTrue(server.getSmsLog().isEmpty());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    /** The splash's Next opens the sign-up screen, as it does for a user. */
    private AuthenticateActivity openSignUp() {
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity launcher = Robolectric.buildActivity(FreewayLauncherActivity.class, tap).setup().get();
        launcher.findViewById(R.id.next).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AuthenticateActivity.class.getName(), next.getComponent().getClassName());
        AuthenticateActivity signUp = Robolectric.buildActivity(AuthenticateActivity.class, next).setup().get();
        runMainLooper(200);
        return signUp;
    }

    /** Number, OK, and Confirm: the server sends a code and the verification screen opens. */
    private VerificationActivity registerNumber() {
        AuthenticateActivity signUp = openSignUp();
        ((TextView) signUp.findViewById(R.id.country_code_edit_text)).setText("+1");
        ((TextView) signUp.findViewById(R.id.phone_number_edit_text)).setText(PHONE);
        signUp.findViewById(R.id.ok_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("+1 " + PHONE, ((TextView) confirm.findViewById(R.id.phone_number)).getText().toString());
        confirm.findViewById(R.id.ok_btn).performClick();

        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(signUp.isFinishing());
        assertNotNull(server.lastVerificationCode(PHONE));
        return Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
    }

    private static void enterCode(VerificationActivity verification, String code) {
        int[] fields = {R.id.otp1_edit_text, R.id.otp2_edit_text, R.id.otp3_edit_text, R.id.otp4_edit_text};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) verification.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
        verification.findViewById(R.id.btn_submit).performClick();
    }

    private static String messageOfLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void runMainLooper(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
