/*
 * Reacts to a sponsorship state change by refreshing the owner's SDK session and reloading user
 * data, but only once the SDK reports itself initialized.
 */
package com.meltario.freeway.android;

import app.core.util.Logger;

class EligibilityStatusListener implements FreewaySDKManager.SponsorshipListener {

    final SessionManager2 owner;

    EligibilityStatusListener(SessionManager2 owner) {
        this.owner = owner;
    }

    @Override
    public void onSponsorshipStateChanged(FreewaySDKManager.SponsorshipStatus stateSponsorShip) {
        // Changes that arrive before initialization are dropped, and nothing here retries them
        // later.
        if (owner.sdkSession.isSdkInitialized()) {
            Logger.info(SessionManager2.TAG, "is sdk sponsored inside EligibilityStatusCallback: "+owner.sdkSession.isEligibleForSponsorship()+" ,sdkState: "+stateSponsorShip);
            Logger.info(SessionManager2.TAG, "going to authenticate user inside EligibilityStatusCallback");
            owner.sdkSession.clearSponsorshipListener();
            owner.sdkSession.refreshSession();
            owner.fetchUserData();
        }
    }
}
