/*
 * Purchase-setup callback for the detail click handler: once setup succeeds it starts the purchase
 * flow for the activity's productId and isRecurring setting, and otherwise shows a short toast
 * carrying the failure message.
 */
package com.meltario.freeway.android.ui;

import android.widget.Toast;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.purchase.OperationListener;

class InitCallback implements OperationListener {
    final OffersAndRewardDetailClickListener clickListener;

    InitCallback(OffersAndRewardDetailClickListener offersAndRewardDetailClickListener) {
        this.clickListener = offersAndRewardDetailClickListener;
    }

    @Override
    public void onResult(boolean success, String message) {
        if (success) {
            // The activity's fields are read when this callback runs, not when the listener was
            // created.
            this.clickListener.activity.overpassHelper.launchPurchaseFlowWithoutSkus(this.clickListener.activity, this.clickListener.activity.productId, this.clickListener.activity.isRecurring, null);
        } else {
            AppUtils.showToast("Initialization Failed: " + message, Toast.LENGTH_SHORT, false);
        }
    }
}
