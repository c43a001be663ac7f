/*
 * Relays sponsorship eligibility status to each registered SponsorshipListener through the
 * ListenerRegistry dispatch hook, by calling onEligibility.
 */
package com.meltario.freeway.android;

import com.meltario.freewaysdk.android.SponsorshipListener;
import com.meltario.freewaysdk.android.SponsorshipStatus;

class AuthCallback extends ListenerRegistry<SponsorshipListener, SponsorshipStatus> {

    final FreewaySDKManager sdkSession;

    AuthCallback(FreewaySDKManager sdkManager) {
        this.sdkSession = sdkManager;
    }

    @Override
    public void onDispatch(SponsorshipListener listener, SponsorshipStatus status) {
        listener.onEligibility(status);
    }

}
