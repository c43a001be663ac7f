package com.meltario.freeway.android.common;

import com.meltario.freeway.android.BrandConfig;

/**
 * Opens the rating screen; for RoamFree only when the rating helper check fails.
 */
final class StartupRunnable implements Runnable {
    @Override
    public void run() {
        if (BrandConfig.isRoamfree()) {
            // For RoamFree, isRated() returning true suppresses the screen. Every other brand
            // opens it unconditionally.
            if (!ApplicationRater.ratingHelper.isRated()) {
                ApplicationRater.openRatingScreen();
            }
        } else {
            ApplicationRater.openRatingScreen();
        }
    }
}
