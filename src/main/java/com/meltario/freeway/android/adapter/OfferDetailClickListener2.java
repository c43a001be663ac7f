/*
 * Opens the detail screen for the campaign at the row index stored in the view tag, after
 * recording its id with the adapter.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import base.helper.app.R;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;

class OfferDetailClickListener2 implements View.OnClickListener
{
    final OfferListAdapter adapter;

    OfferDetailClickListener2(OfferListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view)
    {
        int position = Integer.parseInt(view.getTag(R.id.whole_item).toString());

        // An index at or past the list end, as after the list shrank, is ignored.
        if (position < adapter.offers.size())
        {
            final Campaign campaign = adapter.offers.get(position);

            // Taps on campaigns with partial contents are dropped before the id is recorded or any
            // screen opens.
            if(campaign.hasPartialContents())
            {
                return;
            }

            adapter.checkForSuccessCampaignInCurrentTabs(campaign.getId());

            final Intent intent = new Intent(adapter.activity, OffersAndRewardDetailActivity.class);
            intent.putExtra("from", adapter.listType.toString());
            intent.putExtra("campaignId", adapter.offers.get(position).getId());
            intent.putExtra("isReward", adapter.offers.get(position).isRewardCampaign());
            adapter.activity.startActivity(intent);

        }
    }
}
