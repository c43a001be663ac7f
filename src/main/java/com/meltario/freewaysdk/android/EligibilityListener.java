package com.meltario.freewaysdk.android;

public interface EligibilityListener {

    /**
     * Called whenever the eligibility changes.
     */
    void onEligibilityChanged();
}
