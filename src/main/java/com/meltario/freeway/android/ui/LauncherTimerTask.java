package com.meltario.freeway.android.ui;

import app.core.util.Logger;

import com.meltario.freeway.android.BrandConfig;

/**
 * Checks the launcher timer state on the UI thread
 */
class LauncherTimerTask implements Runnable {

    final LauncherStartTask launcherHolder;

    LauncherTimerTask(LauncherStartTask launcherHolder) {
        this.launcherHolder = launcherHolder;
    }

    @Override
    public void run() {
        // Acts only for the Roamfree brand, on a launch not marked isResume, and when
        // shouldSkipTimer(false) is false. It then clears timerActive and handles a smart operator
        // already flagged.
        if (BrandConfig.isRoamfree()) {
            if (!launcherHolder.launcher.getIntent().getBooleanExtra("isResume", false)) {
                if (!launcherHolder.launcher.shouldSkipTimer(false)) {
                    launcherHolder.launcher.timerActive = false;

                    Logger.info(FreewayLauncherActivity.TAG, "Inside timer Run. IsSmartOperatorHandled: " + launcherHolder.launcher.smartOperatorHandled.get());
                    if (launcherHolder.launcher.smartOperatorHandled.get()) {
                        launcherHolder.launcher.handleSmartOperator();
                    }
                }
            }
        }
    }

}
