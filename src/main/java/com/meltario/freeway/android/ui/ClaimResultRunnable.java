/*
 * Applies the latest claim result to the holder's activity on whatever thread runs it. Results
 * outside the CURRENT category are ignored. For CURRENT results, the claim button is refreshed
 * with the result as the last step.
 */
package com.meltario.freeway.android.ui;

import app.binding.Observables;

import com.meltario.freeway.android.ClaimManager.ClaimResult;
import com.meltario.freeway.android.ClaimManager.ClaimStatus;
import com.meltario.freeway.android.ClaimManager.OfferCategory;

class ClaimResultRunnable implements Runnable {
    final OfferStateDispatchListener holder;
    final Observables.Value resultSource;

    ClaimResultRunnable(OfferStateDispatchListener param, Observables.Value resultSource) {
        super();
        this.holder = param;
        this.resultSource = resultSource;
    }

    @Override
    public void run() {
        ClaimResult result = (ClaimResult) this.resultSource.get();
        if(result.getCategory() == OfferCategory.CURRENT) {
            // Error and fail results store the entitlement on the current offer and notify the
            // campaign repository. Success shows the hazard overlay first and then stores the
            // entitlement. Any other status only refreshes the button.
            if (result.getStatus() != ClaimStatus.CLAIM_ERROR
                    && result.getStatus() != ClaimStatus.CLAIM_FAIL) {
                if (result.getStatus() == ClaimStatus.CLAIM_SUCCESS) {
                    this.holder.activity.showHazardOverlayIfNeeded();

                    if (this.holder.activity.currentOffer != null) {
                        this.holder.activity.currentOffer.setEntitlement(result);
                    }
                }
            }
            else {
                if (this.holder.activity.currentOffer != null) {
                    this.holder.activity.currentOffer.setEntitlement(result);
                }

                this.holder.activity.campaignRepository.notifyAvailable();
            }

            this.holder.activity.updateClaimButton(result, true);
        }
    }
}
