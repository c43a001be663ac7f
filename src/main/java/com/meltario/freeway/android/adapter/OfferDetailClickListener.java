/*
 * Opens the detail screen for a featured campaign after recording a view of it. The campaign id,
 * the featured tab as origin, and whether it is a reward campaign go along as extras.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;

/**
 * Container for on-click listener of offer detail
 */
class OfferDetailClickListener implements View.OnClickListener {

    final FeaturedPagerAdapter owner;
    final CatalogData.Campaign offer;

    OfferDetailClickListener(FeaturedPagerAdapter owner, CatalogData.Campaign offer) {
        this.owner = owner;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        // Campaigns with partial contents are ignored here: no view is tracked and no screen
        // starts.
        if (offer.hasPartialContents()) return;
        owner.trackOfferView(offer.getId());
        Intent offersAndReward = new Intent(owner.activity, OffersAndRewardDetailActivity
                .class);
        offersAndReward.putExtra("campaignId",
                offer.getId());
        offersAndReward.putExtra("from", AppUtils.HomeTab.FEATURED
                .toString());
        offersAndReward.putExtra("isReward", offer.isRewardCampaign());
        owner.activity.startActivity(offersAndReward);
    }
}
