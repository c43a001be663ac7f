/*
 * Handles a tap on a grayed-out offer row. While purchases are disabled, an in-app offer opens the
 * grayed-out purchase screen. Otherwise the listener records the campaign id and opens the detail
 * screen with the list type, id and reward flag.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.android.ui.PurchaseSubscriptionOfferGrayedOutActivity;

class GrayedOutDetailClickListener implements View.OnClickListener
{
    final OfferListAdapter adapter;

    GrayedOutDetailClickListener(OfferListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        // Unlike the other row listeners, this one reads the plain view tag rather than a keyed
        // one, so the row index must be stored with setTag(Object).
        int position = Integer.parseInt(v.getTag().toString());

        if (position < adapter.offers.size())
        {
            final Campaign campaign = adapter.offers.get(position);

            if(adapter.offerManager.isPurchaseDisabled() && campaign.isInAppOffer())
            {
                Intent intent = new Intent(adapter.activity, PurchaseSubscriptionOfferGrayedOutActivity.class);
                adapter.activity.startActivity(intent);
            }
            else
            {
                adapter.checkForSuccessCampaignInCurrentTabs(campaign.getId());

                final Intent intent = new Intent(adapter.activity, OffersAndRewardDetailActivity.class);
                intent.putExtra("from", adapter.listType.toString());
                intent.putExtra("campaignId", campaign.getId());
                intent.putExtra("isReward", campaign.isRewardCampaign());
                adapter.activity.startActivity(intent);
            }
        }
    }
}
