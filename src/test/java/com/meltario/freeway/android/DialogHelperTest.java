package com.meltario.freeway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DialogHelper helper = new DialogHelper(activity);
    private final List<View> clicks = new ArrayList<>();

    @Test
    public void okButtonReachesTheListenerAndClosesTheDialog() {
        helper.showOkDialog("Alert", "Rooted device", 539, v -> clicks.add(v));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(helper.isDialogShowing(539));
        assertEquals("Rooted device", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        View ok = dialog.findViewById(R.id.btn_ok);
        ok.performClick();

        assertEquals(1, clicks.size());
        assertSame(ok, clicks.get(0));
        assertFalse(dialog.isShowing());
        assertFalse(helper.isDialogShowing(539));
    }

    @Test
    public void twoButtonDialogHidesAButtonWithoutTextAndLeavesClosingToTheListener() {
        // ErrorHandlingTask's form: one button, whose listener decides whether to dismiss.
        helper.showTwoButtonDialog("Error", "Session ended", "OK", v -> clicks.add(v), null, null, 505);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_negative).getVisibility());

        dialog.findViewById(R.id.btn_positive).performClick();

        assertEquals(1, clicks.size());
        assertTrue(helper.isDialogShowing(505));
        helper.dismissDialog(505);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogHandsItsMessageViewToTheListenerAndIsReplacedUnderItsId() {
        // VerificationActivity keeps the message view to change the text while it waits.
        helper.showProgressDialog("Completing setup", "Validating code", 502, v -> clicks.add(v));
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("Validating code", ((TextView) clicks.get(0)).getText().toString());

        helper.showProgressDialog("Loading", "Please wait", 502);

        assertFalse(first.isShowing());
        assertTrue(helper.isDialogShowing(502));
    }
}
