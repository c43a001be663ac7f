/*
 * Handles the submit and resend taps of MyDataSubscribeOtpActivity, reading and writing that
 * activity's shared fields. Either tap first stores the product at selectedPosition in pinSession
 * and registers the activity as the OTP service's listener. Submit then starts a purchase with the
 * typed code. Resend shows a progress dialog and calls cancelResend.
 */
package com.meltario.freeway.android.ui;

import android.text.TextUtils;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.endpoints.CatalogData.Product;

import java.util.List;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;


class OtpClickListener implements View.OnClickListener {
    final MyDataSubscribeOtpActivity activity;

    OtpClickListener(MyDataSubscribeOtpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        List<Product> list = activity.pinRequest.getProducts();
        // All three guards must hold or the tap is ignored: with three products and
        // selectedPosition 3, nothing happens.
        if (activity.otpService != null && list != null && activity.selectedPosition < list.size()) {
            activity.pinSession = list.get(activity.selectedPosition);
            activity.otpService.setListener(activity);
            if (viewID == R.id.btn_submit) {
                String otp = activity.getEnteredOtp();
                // An empty or null code skips the whole submit path.
                if (!TextUtils.isEmpty(otp)) {
                    activity.sendReceivedPinEvent(activity.prefilled);
                    // A null token removes every pending callback and message on this handler
                    // before the purchase starts.
                    activity.handler.removeCallbacksAndMessages(null);
                    if (activity.dialogManager != null) {
                        activity.dialogManager.showProgressDialog(AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_header),
                                AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_message), 502);
                    }
                    activity.otpService.purchaseWithOtp(activity.pinRequest, activity.pinSession, otp);
                }
            } else if (viewID == R.id.resend_otp_text_view) {
                activity.dialogManager.showProgressDialog(AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_header),
                        AppUtils.getStringResource(ResourceIds.dialog_laucher_activity_loading_message), 502);
                activity.cancelResend();
            }
        }
    }
}
