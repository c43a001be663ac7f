/*
 * Reacts to an eligibility change by asking the manager again about the session for the name
 * stored at construction.
 */
package com.meltario.freewaysdk.android;

class DeferredOperatorCallback implements EligibilityListener {
    final EligibilityManager manager;
    final String name;

    DeferredOperatorCallback(EligibilityManager manager, String name) {
        this.manager = manager;
        this.name = name;
    }

    @Override
    public void onEligibilityChanged() {
        // The returned value is not used here.
        this.manager.isSessionActive(this.name);
    }
}
