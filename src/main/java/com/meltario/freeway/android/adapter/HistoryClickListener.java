/*
 * Opens the detail screen for the campaign bound at construction and marks the source as the
 * history tab rather than the adapter's list type. It ignores the tapped view and needs no row
 * index, so each listener stays tied to one campaign.
 */
package com.meltario.freeway.android.adapter;

import android.content.Intent;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;

class HistoryClickListener implements View.OnClickListener
{
    final OfferListAdapter owner;
    final Campaign campaign;

    HistoryClickListener(OfferListAdapter owner, Campaign campaign) {
        this.owner = owner;
        this.campaign = campaign;
    }

    @Override
    public void onClick(View v)
    {
        final Intent intent = new Intent(owner.activity, OffersAndRewardDetailActivity.class);
        intent.putExtra("from", AppUtils.HomeTab.HISTORY.toString());
        intent.putExtra("campaignId", campaign.getId());
        intent.putExtra("isReward", campaign.isRewardCampaign());
        owner.activity.startActivity(intent);
    }
}
