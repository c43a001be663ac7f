/*
 * Routes a tap on a whole offer row, taking the row index from the view tag. Visible campaigns
 * that are not web offers open the detail screen. Web offers that are not yet claimed start a
 * claim through the web-view claim helper for the current tab.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import base.helper.app.R;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.WebViewOfferClaimHelper;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;

class CampaignItemClickListener implements View.OnClickListener
{
    final OfferListAdapter owner;
    /**
     * Campaign bound when the listener was created; it drives the hidden and web-offer checks and
     * the claim branch below.
     */
    final Campaign campaign;

    CampaignItemClickListener(OfferListAdapter owner, Campaign campaign) {
        this.owner = owner;
        this.campaign = campaign;
    }

    @Override
    public void onClick(View v) {
        int position = Integer.parseInt(v.getTag(R.id.whole_item).toString());

        if (position < owner.offers.size() ){

            if(!campaign.isHidden() && !campaign.isWebOffer())
            {

                // This local shadows the field, so the detail screen is built from the campaign
                // currently at the tagged position rather than from the bound one.
                final Campaign campaign = owner.offers.get(position);
                owner.checkForSuccessCampaignInCurrentTabs(campaign.getId());

                final Intent intent = new Intent(owner.activity, OffersAndRewardDetailActivity.class);
                intent.putExtra("from", owner.listType.toString());
                intent.putExtra("campaignId", campaign.getId());
                intent.putExtra("isReward", campaign.isRewardCampaign());
                owner.activity.startActivity(intent);
            }
            else if(campaign.isWebOffer()) {
                // Web offers that are already claimed do nothing on tap.
                if(!owner.offerManager.isCampaignClaimed(campaign)) {
                    owner.checkForSuccessCampaignInCurrentTabs(campaign.getId());
                    WebViewOfferClaimHelper.getInstance().claimApp(campaign.getId(), AppUtils.HomeTab.CURRENT);
                }
            }
        }
    }
}
