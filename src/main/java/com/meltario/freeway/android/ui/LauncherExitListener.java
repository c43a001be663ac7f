package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.AppUtils;

/**
 * onClick handler that opens the store page for the app's package and
 * finishes the launcher activity.
 */
class LauncherExitListener implements View.OnClickListener {

    final FreewayLauncherActivity launcherActivity;

    LauncherExitListener(FreewayLauncherActivity launcherActivity) {
        this.launcherActivity = launcherActivity;
    }

    @Override
    public void onClick(View view) {
        // Opens the store listing for this app's package, then finishes the launcher activity.
        AppUtils.openPlayStore(launcherActivity, AppUtils.getPackageName2());
        launcherActivity.finish();
    }
}
