/*
 * Handles taps on an offer row's active-subscription button. It reads the row index from the view
 * tag and records the campaign id with the adapter. It opens the offer directly only when the
 * campaign's data quota equals -1.
 */
package com.meltario.freeway.android.adapter;

import android.view.View;

import base.helper.app.R;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;

class ActiveSubscriptionClickListener implements View.OnClickListener
{
    final OfferListAdapter adapter;

    ActiveSubscriptionClickListener(OfferListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        int position = Integer.parseInt(v.getTag(R.id.active_subscription_btn).toString());

        // An index at or past the list end, as after the list shrank, is ignored.
        if (position < adapter.offers.size())
        {
            final Campaign offer = adapter.offers.get(position);
            adapter.checkForSuccessCampaignInCurrentTabs(offer.getId());

            boolean isSubscriptionUpgrade = offer.getDataQuota() == -1L;

            if(isSubscriptionUpgrade)
            {
                adapter.openOffer(offer, 0);
            }
        }
    }
}
