/*
 * Periodic job of the dummy verifier that never touches the network: each run reports
 * MANIFEST_FORCE_VERIFIED when either override flag is set and MANIFEST_NOT_VERIFIED otherwise,
 * and the manager ignores repeats of the same state.
 */
package com.meltario.vpn.eligibility;

class DummyEligibilityTask implements Runnable
{
    final DummyEligibilityVerifier verifier;

    DummyEligibilityTask(DummyEligibilityVerifier verifier)
    {
        this.verifier = verifier;
    }

    @Override
    public void run()
    {
        EligibilityVerifier eligibilityVerifier = this.verifier;
        if ((!eligibilityVerifier.manualForced) && (!eligibilityVerifier.forcedByServer))
            eligibilityVerifier.notifyListener(EligibilityVerifier.ManifestState.MANIFEST_NOT_VERIFIED, null);
        else
            this.verifier.notifyListener(EligibilityVerifier.ManifestState.MANIFEST_FORCE_VERIFIED, null);
    }
}
