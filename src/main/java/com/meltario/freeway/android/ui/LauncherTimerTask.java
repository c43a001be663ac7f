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
        // Acts only for the Roamfree brand, on a launch not marked isResume, and when no Roamfree
        // error screen opens. It then clears the splash-timer flag and goes on loading once the
        // roaming pack is approved.
        if (BrandConfig.isRoamfree()) {
            if (!launcherHolder.launcher.getIntent().getBooleanExtra("isResume", false)) {
                if (!launcherHolder.launcher.handleRoamFreeErrors(false)) {
                    launcherHolder.launcher.splashTimerStarted = false;

                    Logger.info(FreewayLauncherActivity.TAG, "Inside timer Run. IsSmartOperatorHandled: " + launcherHolder.launcher.activationApproved.get());
                    if (launcherHolder.launcher.activationApproved.get()) {
                        launcherHolder.launcher.startAppLoading();
                    }
                }
            }
        }
    }

}
