/*
 * Finishes the reward completion activity when its close view is clicked, without setting a
 * result.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

/**
 * click listener for close button
 * closing current activity
 */
class ExternalRewardCloseClickListener implements View.OnClickListener {
    final ExternalRewardCompletionActivity activity;

    ExternalRewardCloseClickListener(ExternalRewardCompletionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
