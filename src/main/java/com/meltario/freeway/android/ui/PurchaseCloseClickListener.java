/*
 * Finishes the grayed-out subscription offer activity when its close view is clicked.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

/**
 * Closes the activity on click.
 */
class PurchaseCloseClickListener implements View.OnClickListener {
    final PurchaseSubscriptionOfferGrayedOutActivity activity;

    PurchaseCloseClickListener(PurchaseSubscriptionOfferGrayedOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
