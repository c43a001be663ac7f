/*
 * Click listener that closes the launcher activity it was built with by calling finish on it, and
 * keeps no other state.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

/**
 * onClick handler that simply finishes the launcher activity.
 */
class LauncherBackListener implements View.OnClickListener {

    final FreewayLauncherActivity launcherActivity;

    LauncherBackListener(FreewayLauncherActivity launcherActivity) {
        this.launcherActivity = launcherActivity;
    }

    @Override
    public void onClick(View view) {
        launcherActivity.finish();
    }
}
