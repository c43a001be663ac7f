/*
 * Timer task that, unless its thread was interrupted, reads the stored auth token and hands it to
 * the owning verifier's processResponse.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.base.PreferenceStore;

/**
 * Runnable to be executed by the timer.
 */
class AuthTokenRunnable implements Runnable {

    final OperatorEligibilityVerifier owner;

    AuthTokenRunnable(OperatorEligibilityVerifier owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Thread.interrupted() also clears the flag, so a run starting after cancel(true) exits
        // without a request.
        if (Thread.interrupted()) {
            return;
        }

        owner.processResponse(owner.config.getString(PreferenceStore.SettingKey.AUTH_TOKEN));
    }
}
