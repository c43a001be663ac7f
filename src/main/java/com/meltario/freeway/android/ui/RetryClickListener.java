/*
 * Retry button handler for the launcher: it closes dialog 503 first and then calls retry, so the
 * dialog is gone before the new attempt starts.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.DialogHelper;

class RetryClickListener implements DialogHelper.DialogClickListener {
    final BaseLauncherActivity activity;

    RetryClickListener(BaseLauncherActivity baseLauncherActivity) {
        this.activity = baseLauncherActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dialogManager.dismissDialog(503);
        this.activity.retry();
    }
}
