/*
 * Dialog button handler that closes the launcher activity by finishing it, whichever button view
 * was clicked.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.DialogHelper;

class LauncherCloseClickListener implements DialogHelper.DialogClickListener {
    final FreewayLauncherActivity activity;

    LauncherCloseClickListener(FreewayLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
