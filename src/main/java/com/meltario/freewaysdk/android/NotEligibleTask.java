/*
 * Marks its verifier NOT_ELIGIBLE, passing false and an empty error-code array.
 */
package com.meltario.freewaysdk.android;

class NotEligibleTask implements Runnable {
    final DummyEligibilityVerifier owner;

    NotEligibleTask(DummyEligibilityVerifier owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The array is empty, not null.
        this.owner.setEligibilityState(EligibilityVerifier.EligibilityState.NOT_ELIGIBLE, false, new ErrorCode[0]);
    }
}
