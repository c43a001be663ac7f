/*
 * Shows the outcome dialog for a failed OTP purchase on MyDataSubscribeOtpActivity, choosing the
 * message from the response code given at construction.
 */
package com.meltario.freeway.android.ui;

import com.meltario.freeway.android.AppUtils;
import app.resources.ResourceIds;


class OtpResultRunnable implements Runnable {
    final MyDataSubscribeOtpActivity activity;
    final int responseCode;

    OtpResultRunnable(MyDataSubscribeOtpActivity activity,int responseCode) {
        this.activity = activity;
        this.responseCode = responseCode;
    }

    public void run() {
        // Only 403 maps to the invalid-code error; any other code, such as 500, gets the generic
        // purchase-failure alert, and both use dialog id 542.
        if (this.responseCode == 403) {
            activity.dialogManager.showOkDialog(AppUtils.getStringResource(ResourceIds.dialog_heading_error),
                    AppUtils.getStringResource(ResourceIds.invalid_otp), 542);
        } else {
            activity.dialogManager.showOkDialog(AppUtils.getStringResource(ResourceIds.dialog_header_alert),
                    AppUtils.getStringResource(ResourceIds.subscription_offer_purchase_fail), 542, null);
        }
    }
}
