/*
 * On a help click, opens a fixed help page through AppUtils.openUrl, passing the can_not_launch
 * string for when it can't be opened, then closes the offer activity.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import app.resources.main.R;

import com.meltario.freeway.android.AppUtils;

/**
 * on click of help, opens the help page
 */
class PurchaseHelpClickListener implements View.OnClickListener {
    final PurchaseSubscriptionOfferGrayedOutActivity activity;

    PurchaseHelpClickListener(PurchaseSubscriptionOfferGrayedOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openUrl(activity.getApplicationContext(), "https://support.example/hc/en-us", AppUtils.getStringResource(R.string.can_not_launch));
        // Finishes whether or not the page could be opened.
        activity.finish();
    }
}
