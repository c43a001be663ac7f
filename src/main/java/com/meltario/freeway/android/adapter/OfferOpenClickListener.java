/*
 * Routes a tap that opens a featured campaign, after recording a view, either to the detail screen
 * or straight to the owner's openOfferAt with index 0.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;

class OfferOpenClickListener implements View.OnClickListener {

    final FeaturedPagerAdapter owner;
    final CatalogData.Campaign offer;

    OfferOpenClickListener(FeaturedPagerAdapter owner, CatalogData.Campaign offer) {
        this.owner = owner;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        // Campaigns with partial contents return at once, before any tracking.
        if (offer.hasPartialContents()) return;
        owner.trackOfferView(offer.getId());
        // The detail screen opens for a reward campaign or an ineligible one, unless it is a web
        // offer. For example, an eligible non-reward campaign, or any web offer, goes to
        // openOfferAt instead.
        if ((offer.isRewardCampaign() || !owner.offerRepository.isEligible(offer))
                && !offer.isWebOffer()) {
            Intent offersAndReward = new Intent(owner.activity, OffersAndRewardDetailActivity
                    .class);
            offersAndReward.putExtra("campaignId",
                    offer.getId());
            offersAndReward.putExtra("from", AppUtils.HomeTab.FEATURED.toString());
            offersAndReward.putExtra("isReward", offer.isRewardCampaign());
            owner.activity.startActivity(offersAndReward);
        } else {
            owner.openOfferAt(offer, 0);
        }
    }
}
