/*
 * Keeps the offer or reward detail screen in step with the campaign catalog. When the catalog
 * state becomes AVAILABLE or UI_UPDATE, it looks up the campaign by the activity's id and reward
 * flag and stores it as currentOffer. Reward campaigns re-render only when their conversion model
 * changed, then refresh the reward button. Other campaigns may take an in-progress claim from the
 * activity's purchase state as entitlement before the claim button is refreshed. If the lookup
 * returns null, the screen is closed.
 */
package com.meltario.freeway.android.ui;

import app.binding.Observables.Value;
import app.binding.Observables.ValueObserver;
import com.meltario.freeway.android.CatalogManager.CatalogState;
import com.meltario.freeway.android.ClaimManager.ClaimResult;
import com.meltario.freeway.android.ClaimManager.ClaimStatus;
import com.meltario.freeway.android.endpoints.CatalogData;

class OfferDetailStateListener extends ValueObserver<CatalogState> {
    final OffersAndRewardDetailActivity activity;

    OfferDetailStateListener(OffersAndRewardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Value<CatalogState> value, Object... args) {
        switch (value.get()) {
            case AVAILABLE:
            case UI_UPDATE:
                // The third argument is passed as false; a null result finishes the activity
                // below.
                final CatalogData.Campaign offerById = this.activity.campaignRepository.findCampaign(this.activity.campaignId, this.activity.isReward, false);
                if (offerById != null) {
                    boolean isAmountChanged = false;
                    if (offerById.isRewardCampaign()) {
                        if (this.activity.currentOffer != null) {
                            // This compares against the previous currentOffer before it is
                            // overwritten, so the first lookup, with no current offer yet, never
                            // counts as a change.
                            if (offerById.getConversionModel() != this.activity.currentOffer.getConversionModel()) {
                                isAmountChanged = true;
                            }
                        }
                        this.activity.currentOffer = offerById;
                        if (isAmountChanged) {
                            this.activity.renderOfferDetails();
                        }
                        this.activity.updateRewardButtonState();
                        return;
                    }
                    this.activity.currentOffer = offerById;
                    
                    // A claim that is still IN_PROGESS for this same campaign id is copied onto
                    // the freshly looked-up campaign, so the claim button is updated from that
                    // claim.
                    ClaimResult pendingClaim = this.activity.purchaseState.statusSubject.get();
                    if (pendingClaim != null && this.activity.currentOffer.getId() == pendingClaim.getId()) {
                        if (pendingClaim.getStatus() == ClaimStatus.IN_PROGESS) {
                            this.activity.currentOffer.setEntitlement(pendingClaim);
                        }
                    }

                    // The entitlement is read after the possible copy above, so it is the pending
                    // claim when one matched.
                    final ClaimResult entitlement = this.activity.currentOffer.getEntitlement();
                    // In-app offers re-render only when the subscription flag differs from
                    // subscribed.
                    if (this.activity.currentOffer.isInAppOffer() && this.activity.subscribed != this.activity.currentOffer.isSubscribed()) {
                        this.activity.renderOfferDetails();
                    }
                    this.activity.updateClaimButton(entitlement, false);
                }
                else {
                    this.activity.finish();
                }
                break;
            // Other catalog states leave the screen untouched.
            default:
                break;
        }
    }
}
