package com.meltario.freeway.android.ui.fragments;

import android.content.Context;

import com.meltario.freeway.android.FreewaySDKManager;

import app.core.util.Logger;

/**
 * SponsorshipListener callback that awaits SDK sponsorship eligibility before authenticating.
 */
class EligibilityStatusCallback implements FreewaySDKManager.SponsorshipListener {

    /** Reference to the owning AuthenticateFragment. */
    final AuthenticateFragment authFragment;

    /** Selects which authentication path is taken. */
    final boolean sponsored;

    /** Reference to the host Context. */
    final Context context;

    /**
     * Constructs an EligibilityStatusCallback.
     *
     * @param authFragment the owning AuthenticateFragment
     * @param sponsored true to hide the dialog and continue with the context, false to authenticate directly
     * @param context the host Context
     */
    EligibilityStatusCallback(AuthenticateFragment authFragment, boolean sponsored, Context context) {
        this.authFragment = authFragment;
        this.sponsored = sponsored;
        this.context = context;
    }

    /**
     * State changes are ignored until the SDK reports initialized. sdkState is only logged and
     * does not affect the branch.
     */
    @Override
    public void onSponsorshipStateChanged(FreewaySDKManager.SponsorshipStatus sdkState) {
        if (authFragment.sdkManager.isSdkInitialized()) {
            Logger.info("AuthenticateFragment", "is sdk sponsored inside EligibilityStatusCallback: " + authFragment.sdkManager.isEligibleForSponsorship() + " ,sdkState: " + sdkState);
            Logger.info("AuthenticateFragment", "going to authenticate user inside EligibilityStatusCallback");
            // The listener is cleared and the session refreshed before either authentication path
            // runs.
            authFragment.sdkManager.clearSponsorshipListener();
            authFragment.sdkManager.refreshSession();

            // When sponsored is true, the dialog is hidden and authentication continues with the
            // captured context. When false, authenticate() runs and the dialog is left as it is.
            if (sponsored) {
                authFragment.hideDialog();
                authFragment.openTermsOfService(context);
            } else {
                authFragment.authenticate();
            }
        }
    }
}
