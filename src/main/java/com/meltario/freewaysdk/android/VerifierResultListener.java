/*
 * Observes sponsorship-status changes and forwards each new value to the manager's main handler as
 * a ResultLogTask.
 */
package com.meltario.freewaysdk.android;

import app.binding.Observables;

class VerifierResultListener extends Observables.ValueObserver<SponsorshipStatus> {
    final EligibilityManager manager;

    VerifierResultListener(EligibilityManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChanged(Observables.Value<SponsorshipStatus> val, Object... args) {
        // Read at notification time, so the posted task carries this value even if it changes
        // before the task runs.
        SponsorshipStatus sponsorshipStatus = val.get();
        manager.mainHandler.post(new ResultLogTask(this, sponsorshipStatus));
    }
}
