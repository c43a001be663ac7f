/*
 * Handles the submit and resend taps on VerificationActivity. Submit joins the four OTP fields
 * into one code and passes it to submitVerificationCode. Resend shows progress dialog 523 and
 * starts authentication again.
 */
package com.meltario.freeway.android.ui;

import android.widget.Toast;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;


class VerificationClickListener implements View.OnClickListener {
    final VerificationActivity activity;

    VerificationClickListener(VerificationActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.btn_submit) {
            // equalsIgnoreCase("") is true only for empty text, so any empty field stops
            // submission with the enter_otp toast.
            if (this.activity.otpField1.getText().toString().equalsIgnoreCase("")
                    || this.activity.otpField2.getText().toString().equalsIgnoreCase("")
                    || this.activity.otpField3.getText().toString().equalsIgnoreCase("")
                    || this.activity.otpField4.getText().toString().equalsIgnoreCase("")) {
                AppUtils.showToastResource(ResourceIds.enter_otp, Toast.LENGTH_SHORT, false);
                return;
            }
            VerificationActivity verificationActivity = this.activity;
            // Fields are appended in order one to four, so "1","2","3","4" gives "1234"; each
            // field's whole text is used, whatever its length.
            verificationActivity.submitVerificationCode(new StringBuilder(String.valueOf(verificationActivity.otpField1.getText().toString())).append(this.activity.otpField2.getText().toString()).append(this.activity.otpField3.getText().toString()).append(this.activity.otpField4.getText().toString()).toString(), false);
        } else if (viewID == R.id.resend_otp_text_view) {
            activity.dialogManager.showProgressDialog(activity.getResources().getString(ResourceIds.dialog_laucher_activity_loading_header), activity.getResources().getString(ResourceIds.dialog_laucher_activity_loading_message), 523);
            // Whether a federated API is available is passed through to startAuthentication.
            this.activity.startAuthentication(ApiEndpoints.hasFederatedApi());
        }
    }
}
