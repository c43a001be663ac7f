package com.meltario.freewaysdk.android;

/**
 * Callback implemented by classes that are listening for eligibility state changes.
 */
public interface EligibilityCallback {
    /**
     * Callback to be invoked when eligibility state is updated.
     * @param state The new eligibility state of the current device.
     */
    void onEligibilityState(EligibilityVerifier.EligibilityState state);
}
