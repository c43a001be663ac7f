/*
 * Handles a tap on a campaign shown by a WidgetAdapter and picks one of three actions. Web offers
 * with usage tracking open the web view screen. Web offers without it are claimed directly through
 * WebViewOfferClaimHelper for the featured tab. Any other campaign opens the detail screen, and a
 * null campaign does nothing.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.WebViewOfferClaimHelper;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.android.ui.WebViewOfferActivity;

class WebOfferClickListener implements View.OnClickListener {

    final WidgetAdapter adapter;
    final CatalogData.Campaign offer;

    WebOfferClickListener(WidgetAdapter adapter, CatalogData.Campaign offer) {
        this.adapter = adapter;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {

        if (offer != null) {
            if (offer.isWebOffer()) {
                if (offer.isUsageTracked()){
                    // The web view screen receives only the campaign id and the featured-tab
                    // origin, with no reward flag, unlike the detail screen below.
                    Intent offersAndReward = new Intent(adapter.activity, WebViewOfferActivity.class);
                    offersAndReward.putExtra("campaignId",
                            offer.getId());
                    offersAndReward.putExtra("from", AppUtils.HomeTab.FEATURED.toString());
                    adapter.activity.startActivity(offersAndReward);
                }else {
                    // No screen is started here; the claim helper gets the campaign id and the
                    // featured tab.
                    WebViewOfferClaimHelper.getInstance().claimApp(offer
                            .getId(),AppUtils.HomeTab.FEATURED);
                }
            } else {
                Intent offersAndReward = new Intent(adapter.activity,
                        OffersAndRewardDetailActivity.class);
                offersAndReward.putExtra("campaignId",
                        offer.getId());
                offersAndReward.putExtra("from",
                        AppUtils.HomeTab.FEATURED.toString());
                offersAndReward.putExtra("isReward",
                        offer.isRewardCampaign());
                adapter.activity.startActivity(offersAndReward);
            }

        }

    }
}
