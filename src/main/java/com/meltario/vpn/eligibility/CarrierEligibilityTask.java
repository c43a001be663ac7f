/*
 * Periodic job of the carrier verifier, run on the verifier's executor thread every 60 seconds;
 * each run reads the two override flags and then either queries the manifest or reports a forced
 * result.
 */
package com.meltario.vpn.eligibility;

class CarrierEligibilityTask implements Runnable
{
    final CarrierEligibilityVerifier verifier;

    CarrierEligibilityTask(CarrierEligibilityVerifier verifier)
    {
        this.verifier = verifier;
    }

    @Override
    public void run()
    {
        if ((!this.verifier.manualForced) && (!this.verifier.forcedByServer))
        {
            // a second request is made only when the server asks for manifest verification
            if (this.verifier.checkManifestVerification())
                this.verifier.verifyManifestState();
        }
        else
        {
            // Either override flag skips both manifest requests.
            this.verifier.notifyListener(EligibilityVerifier.ManifestState.MANIFEST_FORCE_VERIFIED, null);
        }
    }
}
