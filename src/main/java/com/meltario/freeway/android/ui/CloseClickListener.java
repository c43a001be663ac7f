/*
 * Dialog button handler that only finishes the launcher activity; unlike the cancel handler it
 * leaves retryAttempted as it was.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.DialogHelper;

class CloseClickListener implements DialogHelper.DialogClickListener {
    final BaseLauncherActivity activity;

    CloseClickListener(BaseLauncherActivity baseLauncherActivity) {
        this.activity = baseLauncherActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
