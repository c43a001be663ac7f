package com.meltario.freeway.android.common;

import com.meltario.freeway.android.BrandConfig;

/**
 * Opens the rating screen; for RoamFree only when the device is not eligible for sponsorship.
 */
final class StartupRunnable implements Runnable {
    @Override
    public void run() {
        if (BrandConfig.isRoamfree()) {
            // For RoamFree, eligibility for sponsorship suppresses the screen. Every other brand
            // opens it unconditionally.
            if (!ApplicationRater.ratingHelper.isEligibleForSponsorship()) {
                ApplicationRater.openRatingScreen();
            }
        } else {
            ApplicationRater.openRatingScreen();
        }
    }
}
