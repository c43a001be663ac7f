/*
 * Dialog button handler for the launcher screen: it resets retryAttempted to false and then
 * finishes the activity.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.DialogHelper;

class CancelClickListener implements DialogHelper.DialogClickListener {
    final BaseLauncherActivity activity;

    CancelClickListener(BaseLauncherActivity baseLauncherActivity) {
        this.activity = baseLauncherActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.retryAttempted = false;
        this.activity.finish();
    }
}
