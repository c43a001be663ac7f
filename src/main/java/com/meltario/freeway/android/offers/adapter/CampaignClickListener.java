/*
 * Turns a tap on a campaign row into navigation, checking the row position from the view's
 * whole_item tag against the adapter's offers list. Web offers open WebViewOfferActivity when
 * usage is tracked or the offer manager requires a web view; otherwise the position is tracked and
 * the app is claimed directly. Campaigns that are neither hidden nor web offers open
 * OffersAndRewardDetailActivity.
 */
package com.meltario.freeway.android.offers.adapter;

import android.content.Intent;
import android.view.View;

import vms.com.vn.mobifonego.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.WebViewOfferClaimHelper;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.android.ui.WebViewOfferActivity;

/**
 * Allows click gestures for selection of offers and views.
 */
class CampaignClickListener implements View.OnClickListener {
    private final OffersAdapter adapter;
    private final CatalogData.Campaign campaign;

    CampaignClickListener(final OffersAdapter adapter, final CatalogData.Campaign campaign){

        this.adapter = adapter;
        this.campaign = campaign;
    }

    @Override
    public void onClick(View v) {
        // The adapter must set the whole_item tag to something whose toString() is a decimal
        // integer, such as 3 for the fourth row; a missing tag or non-numeric text makes this
        // throw.
        final int position = Integer.parseInt(v.getTag(R.id.whole_item).toString());
        // A stale position, say 5 when offers holds four items, ends the click with no action.
        if (position < this.adapter.offers.size()) {
            // A hidden campaign that is not a web offer passes this test but matches no inner
            // branch, so tapping it does nothing.
            if (this.campaign.isHidden() || this.campaign.isWebOffer()) {
                if (this.campaign.isWebOffer()) {

                    if (this.campaign.isUsageTracked() || this.adapter.offerManager.requiresWebView(this.campaign)) {

                        // web view application
                        final Intent intent = new Intent(this.adapter.activity, WebViewOfferActivity.class);
                        intent.putExtra("from", this.adapter.offerTab.toString());
                        intent.putExtra("campaignId", this.campaign.getId());
                        this.adapter.activity.startActivity(intent);

                    }
                    else {
                        // we don't track completion / usage,
                        // app can be opened in native store and claimed directly
                        this.adapter.trackPosition(this.campaign.getId());
                        WebViewOfferClaimHelper.getInstance().claimApp(this.campaign.getId(), AppUtils.HomeTab.CURRENT);
                    }
                }
            }
            else {
                // This branch takes the campaign from the list by position, not the one bound at
                // construction, so both must refer to the same row.
                final CatalogData.Campaign clicked = this.adapter.offers.get(position);
                this.adapter.trackPosition(clicked.getId());
                final Intent intent = new Intent(this.adapter.activity, OffersAndRewardDetailActivity.class);
                intent.putExtra("from", this.adapter.offerTab.toString());
                intent.putExtra("campaignId", clicked.getId());
                intent.putExtra("isReward", clicked.isRewardCampaign());
                this.adapter.activity.startActivity(intent);
            }
        }
    }
}
