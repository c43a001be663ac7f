package com.meltario.freeway.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.post;
import static testsupport.StandInClient.pointAppAt;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.waitFor;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.binding.Injector;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.ui.FriendInvitationActivity;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;
import vms.com.vn.mobifonego.R;

/**
 * The refer-a-friend sign-up: from the intro page through the form to the server stand-in's
 * setMetadata, with a user signed in at the stand-in as the verification screen leaves one.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {

    private static final String PHONE = "912345678";
    private static final String DEVICE = "device-16";

    private StandInServer server;
    private ActivityController<FriendInvitationActivity> controller;
    private FriendInvitationActivity activity;

    @Before
    public void signInAndOpenTheForm() throws Exception {
        server = new StandInServer(0).start();
        JSONObject verified = signUp(server, "84", PHONE, DEVICE);
        PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
        pointAppAt(server, prefs, verified.getString("token"));

        controller = Robolectric.buildActivity(FriendInvitationActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // No profile yet, so the flow opens on the intro; its sign-up button opens the form.
        currentPage().getView().findViewById(R.id.sign_up_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void formSendsTheProfileToTheServerAndOpensTheSharePage() throws Exception {
        UserInfoFragment form = (UserInfoFragment) currentPage();
        fill(form, "Lan", "Nguyen", "lan@example.com");
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        pickBirthday(form, 1990 - (thisYear - 100), 2);

        form.getView().findViewById(R.id.submit_btn).performClick();

        JSONObject profile = waitForServerProfile();
        assertEquals("manual", profile.getString("type"));
        JSONObject detail = profile.getJSONObject("userDetail");
        assertEquals("Lan", detail.getString("firstName"));
        assertEquals("Nguyen", detail.getString("lastName"));
        assertEquals("lan@example.com", detail.getString("emailAddress"));
        assertEquals("male", detail.getString("gender"));
        assertEquals("1990-" + new DateFormatSymbols().getMonths()[2], detail.getString("birthday"));

        // The answer is stored as the profile and the flow moves on to the all-set share page.
        waitFor(() -> currentPage() instanceof FriendInviteFragment);
        assertTrue(Injector.get(PreferenceHelper.class).getStringValue(PrefKey.USER_PROFILE, true).contains("Lan"));
        TextView allSet = currentPage().getView().findViewById(R.id.you_are_all_set_tv);
        assertEquals(activity.getString(R.string.you_are_all_set_text), allSet.getText().toString());
    }

    @Test
    public void blankFirstNameIsRefusedBeforeAnyRequest() throws Exception {
        UserInfoFragment form = (UserInfoFragment) currentPage();
        fill(form, "   ", "Nguyen", "lan@example.com");
        pickBirthday(form, 0, 0);

        form.getView().findViewById(R.id.submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(form.loadingDialog.isDialogShowing(522));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.please_enter_first_name),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        Thread.sleep(500);
        assertFalse(signInAgain().has("profile"));
        assertTrue(currentPage() instanceof UserInfoFragment);
    }

    private Fragment currentPage() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void fill(UserInfoFragment form, String firstName, String lastName, String email) {
        View view = form.getView();
        ((EditText) view.findViewById(R.id.edit_txt_name)).setText(firstName);
        ((EditText) view.findViewById(R.id.edit_txt_lastname)).setText(lastName);
        ((EditText) view.findViewById(R.id.edit_txt_emailaddress)).setText(email);
        ((RadioButton) view.findViewById(R.id.male_radio_button)).setChecked(true);
    }

    /** Opens each popup from its field, as a tap does, and picks the given row. */
    private static void pickBirthday(UserInfoFragment form, int yearRow, int monthRow) {
        form.getView().findViewById(R.id.birthday_year_container).performClick();
        form.yearPopup.performItemClick(yearRow);
        form.getView().findViewById(R.id.birthday_month_container).performClick();
        form.monthPopup.performItemClick(monthRow);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject waitForServerProfile() throws Exception {
        JSONObject[] answer = new JSONObject[1];
        waitFor(() -> {
            try {
                answer[0] = signInAgain();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return answer[0].has("profile");
        });
        return answer[0].getJSONObject("profile");
    }

    /** The stand-in answers a known device with the user's registration, profile included. */
    private JSONObject signInAgain() throws Exception {
        return post(server, "authenticate", "countryCode=84&phoneNumber=" + PHONE + "&deviceSecret=" + DEVICE);
    }
}
