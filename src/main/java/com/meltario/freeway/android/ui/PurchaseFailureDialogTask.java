/*
 * Runnable that shows an OK dialog with the generic error heading and the
 * subscription-purchase-failure text, under dialog id 542, through the detail activity's dialog
 * manager.
 */
package com.meltario.freeway.android.ui;

import app.ui.common.R;
import com.meltario.freeway.android.AppUtils;

class PurchaseFailureDialogTask implements Runnable {
    final OffersAndRewardDetailActivity activity;

    PurchaseFailureDialogTask(OffersAndRewardDetailActivity offersAndRewardDetailActivity) {
        this.activity = offersAndRewardDetailActivity;
    }

    public void run() {
        this.activity.dialogManager.showOkDialog(AppUtils.getStringResource(R.string.dialog_heading_error), AppUtils.getStringResource(R.string.subscription_offer_purchase_fail), 542);
    }
}
