/*
 * Opens a point of interest's attribution page in WebViewOfferActivity when its row is tapped,
 * passing the source tab, the attribution URL and the POI name as extras.
 */
package com.meltario.freeway.android.offers.adapter;

import android.content.Intent;
import android.view.View;

import vms.com.vn.mobifonego.R;

import com.meltario.freeway.android.TriposoResponseParser;
import com.meltario.freeway.android.ui.WebViewOfferActivity;

/**
 * Allows click gestures for selection of offers and views.
 */
class OfferClickListener implements View.OnClickListener {
    private final OffersAdapter adapter;
    private final TriposoResponseParser.Poi offer;

    OfferClickListener(final OffersAdapter adapter, final TriposoResponseParser.Poi offer){

        this.adapter = adapter;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        final int position = Integer.parseInt(v.getTag(R.id.whole_item).toString());
        // The tagged position must lie inside nearMeOffers and the POI must have a preferred
        // attribution; otherwise the tap is ignored.
        if (position < this.adapter.nearMeOffers.size() && this.offer.getPreferredAttribution() != null) {
            final Intent intent = new Intent(this.adapter.activity, WebViewOfferActivity.class);
            intent.putExtra("from", this.adapter.offerTab.toString());
            intent.putExtra("triposoUrl", this.offer.getPreferredAttribution().getUrl());
            intent.putExtra("name", this.offer.getName());
            this.adapter.activity.startActivity(intent);
        }
    }
}
