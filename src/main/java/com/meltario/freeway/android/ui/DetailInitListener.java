/*
 * Callback for the detail screen's purchase-helper setup: on success it asks overpassHelper to
 * query inventory, and on failure it does nothing and ignores the message.
 */
package com.meltario.freeway.android.ui;

import com.meltario.freeway.android.purchase.OperationListener;

class DetailInitListener implements OperationListener {
    final OffersAndRewardDetailActivity activity;

    DetailInitListener(OffersAndRewardDetailActivity offersAndRewardDetailActivity) {
        this.activity = offersAndRewardDetailActivity;
    }

    @Override
    public void onResult(boolean success, String message) {
        if (success) {
            this.activity.overpassHelper.queryInventory();
        }
    }
}
