/*
 * Handles a tap on a whole offer row. It records the campaign id, then opens the grayed-out
 * purchase screen for in-app offers while purchases are disabled. Otherwise it opens the offer
 * directly when the simple case below applies, or opens the detail screen.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import base.helper.app.R;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.android.ui.PurchaseSubscriptionOfferGrayedOutActivity;

class WholeItemClickListener2 implements View.OnClickListener
{
    final OfferListAdapter adapter;

    WholeItemClickListener2(OfferListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        int position = Integer.parseInt(v.getTag(R.id.whole_item).toString());

        if (position < adapter.offers.size())
        {
            final Campaign campaign = adapter.offers.get(position);
            // The id is recorded before the branch, so it is recorded even when purchases are
            // disabled.
            adapter.checkForSuccessCampaignInCurrentTabs(campaign.getId());

            if(adapter.offerManager.isPurchaseDisabled() && campaign.isInAppOffer())
            {
                Intent intent = new Intent(adapter.activity, PurchaseSubscriptionOfferGrayedOutActivity.class);
                adapter.activity.startActivity(intent);
            }
            else
            {
                // Direct opening needs all four: not a reward campaign, no subscription per the
                // offer manager, exactly one used content name, and a first content id other than
                // 11111.
                if(!campaign.isRewardCampaign() && adapter.offerManager.hasNoSubscription(campaign) && campaign.getUsedContentNames().size() == 1 && campaign.getFirstContent().getId() != 11111)
                {
                    adapter.openOffer(campaign, 0);
                }
                else
                {
                    final Intent intent = new Intent(adapter.activity, OffersAndRewardDetailActivity.class);
                    intent.putExtra("from", adapter.listType.toString());
                    intent.putExtra("campaignId", adapter.offers.get(position).getId());
                    intent.putExtra("isReward", adapter.offers.get(position).isRewardCampaign());
                    adapter.activity.startActivity(intent);
                }
            }
        }
    }
}
