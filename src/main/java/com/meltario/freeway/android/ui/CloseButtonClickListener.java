/*
 * Click handler for a view that closes the offer or reward detail screen by finishing that
 * activity.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

class CloseButtonClickListener implements View.OnClickListener {
    final OffersAndRewardDetailActivity activity;

    CloseButtonClickListener(OffersAndRewardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
