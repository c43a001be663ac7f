/*
 * Handles a tap on a featured subscription campaign. When the repository is ready and the campaign
 * is an in-app offer the user already subscribes to, the grayed-out purchase screen opens.
 * Otherwise the view is tracked and the detail screen opens with the campaign id, the featured-tab
 * origin and the reward flag.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.android.ui.PurchaseSubscriptionOfferGrayedOutActivity;

class SubscriptionOfferClickListener implements View.OnClickListener {

    final FeaturedPagerAdapter owner;
    final CatalogData.Campaign offer;

    SubscriptionOfferClickListener(FeaturedPagerAdapter owner, CatalogData.Campaign offer) {
        this.owner = owner;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        // isReady is checked first, so the subscription state only counts once the repository
        // reports ready; until then every tap takes the detail path.
        if (owner.offerRepository.isReady() && offer.isInAppOffer()
                && offer.isSubscribed()) {
            Intent purchaseOfferGrayedOutIntent = new Intent(owner.activity,
                    PurchaseSubscriptionOfferGrayedOutActivity.class);
            owner.activity.startActivity(purchaseOfferGrayedOutIntent);
        } else {
            // Tracking happens only on this branch; the grayed-out path records nothing.
            owner.trackOfferView(offer.getId());
            Intent offersAndReward = new Intent(owner.activity,
                    OffersAndRewardDetailActivity.class);
            offersAndReward.putExtra("campaignId",
                    offer.getId());
            offersAndReward.putExtra("from", AppUtils.HomeTab.FEATURED.toString());
            offersAndReward.putExtra("isReward", offer.isRewardCampaign());
            owner.activity.startActivity(offersAndReward);
        }
    }
}
