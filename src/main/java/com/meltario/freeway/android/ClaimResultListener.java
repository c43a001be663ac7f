/*
 * Reacts to each new claim result published through an observable value, acting only on
 * current-category offers whose ids the owning helper holds in claimedIds. Error and failure
 * results update the campaign's entitlement and notify the campaign manager. Successful results
 * open the web view, report the claim and then update the entitlement. Any status other than
 * IN_PROGESS ends the claim.
 */
package com.meltario.freeway.android;

import app.binding.Observables;

import com.meltario.freeway.android.endpoints.CatalogData;

class ClaimResultListener extends Observables.ValueObserver<ClaimManager.ClaimResult>{
    private final WebViewOfferClaimHelper owner;

    ClaimResultListener(WebViewOfferClaimHelper claimController) {
        owner = claimController;
    }

    @Override
    public void onChanged(Observables.Value<ClaimManager.ClaimResult> newValue, Object... key) {

        final ClaimManager.ClaimResult result = newValue.get();
        final CatalogData.Campaign campaign = owner.campaignManager.getCampaignById(result.getId());
        if (result.getCategory() == ClaimManager.OfferCategory.CURRENT) {
            if (this.owner.claimedIds.contains(result.getId())) {
                if (result.getStatus() == ClaimManager.ClaimStatus.CLAIM_ERROR
                        || result.getStatus() == ClaimManager.ClaimStatus.CLAIM_FAIL) {
                    if (campaign != null) {
                        campaign.setEntitlement(result);
                    }
                    owner.campaignManager.notifyAvailable();
                } else if (result.getStatus() == ClaimManager.ClaimStatus.CLAIM_SUCCESS) {
                    this.owner.launchWebViewActivity(campaign);
                    this.owner.reportClaim(campaign);
                    if (campaign != null) {
                        campaign.setEntitlement(result);
                    }
                }
                // Only an in-progress result keeps the id pending, so later updates for the same
                // claim are still handled; every other status clears it and dismisses the dialog.
                if (result.getStatus() != ClaimManager.ClaimStatus.IN_PROGESS) {
                    this.owner.claimedIds.remove(result.getId());
                    if (this.owner.claimDialog != null) {
                        this.owner.claimDialog.dismissDialog(541);
                    }
                }
            }
        }
    }
}
