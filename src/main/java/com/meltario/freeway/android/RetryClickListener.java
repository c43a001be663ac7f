/*
 * Handles the click on the error dialog's button shown by ErrorHandlingTask. It enables the finish
 * broadcast, dismisses dialog 505 only when BrandConfig.isMyData() is true, then logs out via the
 * owning task's host.
 */
package com.meltario.freeway.android;

import android.view.View;

import com.meltario.freeway.android.analytics.MetricsTracker;

class RetryClickListener implements DialogHelper.DialogClickListener {
    final ErrorHandlingTask owner;
    final DialogHelper errorDialog;
    RetryClickListener(ErrorHandlingTask owner, DialogHelper errorDialog) {
        this.owner = owner;
        this.errorDialog = errorDialog;
    }
    @Override
    public void onClick(View view) {
        // Set before logoutForReason, matching the order used in ErrorHandlingTask's logout paths.
        BaseFreewayApplication2.finishBroadcastEnabled = true;
        if (BrandConfig.isMyData()) {
            errorDialog.dismissDialog(505);
        }
        owner.host.logoutForReason(BaseFreewayApplication2.currentActivity, MetricsTracker.ActivationMode.API);
    }
}
