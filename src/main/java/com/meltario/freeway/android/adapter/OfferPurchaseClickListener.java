/*
 * Handles a purchase tap involving two campaigns: target drives the subscription and usage-limit
 * checks and is the one tracked, while offer is the one opened. When the repository is ready and
 * target is a subscribed in-app offer, the grayed-out purchase screen opens and nothing is
 * tracked. Otherwise offer opens directly, through the owner's openOfferDetail, or on the detail
 * screen, and then target's view is recorded.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.android.ui.PurchaseSubscriptionOfferGrayedOutActivity;

class OfferPurchaseClickListener implements View.OnClickListener {

    final FeaturedPagerAdapter owner;
    final CatalogData.Campaign target;
    final CatalogData.Campaign offer;

    OfferPurchaseClickListener(FeaturedPagerAdapter owner, CatalogData.Campaign target, CatalogData.Campaign offer) {
        this.owner = owner;
        this.target = target;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        // isReady is checked first, so target's subscription state only counts once the repository
        // reports ready.
        if (owner.offerRepository.isReady() && target.isInAppOffer()
                && target.isSubscribed()) {
            Intent purchaseOfferGrayedOutIntent = new Intent(owner.activity,
                    PurchaseSubscriptionOfferGrayedOutActivity.class);
            owner.activity.startActivity(purchaseOfferGrayedOutIntent);
        } else {
            // Opening directly needs both an eligible offer and a target usage limit other than
            // -1. For example, a limit of -1 falls through to the web-offer or detail-screen paths
            // even when offer is eligible.
            if (owner.offerRepository.isEligible(offer) && target.getUsageLimit() != -1L) {
                owner.openOfferAt(offer, 0);
            } else if (offer.isWebOffer()) {
                owner.openOfferDetail(offer,owner.activity);
            } else {
                Intent offersAndReward = new Intent(owner.activity,
                        OffersAndRewardDetailActivity.class);
                offersAndReward.putExtra("campaignId",
                        offer.getId());
                offersAndReward.putExtra("from",
                        AppUtils.HomeTab.FEATURED.toString());
                offersAndReward.putExtra("isReward",
                        offer.isRewardCampaign());

                owner.activity.startActivity(offersAndReward);
            }

            // Tracking runs after whichever screen was started, and it records target's id rather
            // than offer's.
            owner.trackOfferView(target.getId());
        }
    }
}
