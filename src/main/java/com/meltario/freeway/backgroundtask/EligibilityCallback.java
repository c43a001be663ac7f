package com.meltario.freeway.backgroundtask;

import app.core.util.Logger;

import com.meltario.freeway.android.FreewaySDKManager;

class EligibilityCallback implements FreewaySDKManager.SponsorshipListener {

    /**
     * the target service
     */
    final FreewayManageTimerService mService;

    /**
     * constructor
     * @param service the target service
     */
    EligibilityCallback(FreewayManageTimerService service) {
        mService = service;
    }

    @Override
    public void onSponsorshipStateChanged(FreewaySDKManager.SponsorshipStatus status) {
        // State changes are ignored until the SDK reports initialized. The listener removes itself
        // first, so components are set up once per registration, after the session refresh and the
        // offer check resume.
        if (mService.sdkManager.isSdkInitialized()) {
            Logger.info(FreewayManageTimerService.TAG, "is sdk sponsored inside EligibilityStatusCallback: " + mService.sdkManager.isEligibleForSponsorship()
                    +" ,sdkState: "+status);
            Logger.info(FreewayManageTimerService.TAG, "initializing app components inside EligibilityStatusCallback");
            mService.sdkManager.clearSponsorshipListener();
            mService.sdkManager.refreshSession();
            mService.sdkManager.resumeCheckForOffers();
            mService.initAppComponents();

        }
    }
}
