/*
 * Forwards a tap on a featured campaign's area to the owning adapter's openOffer, passing the
 * tapped view and the campaign captured at construction.
 */
package com.meltario.freeway.android.adapter;

import android.view.View;

import com.meltario.freeway.android.endpoints.CatalogData;

class OfferAreaClickListener implements View.OnClickListener {

    final FeaturedPagerAdapter owner;
    final CatalogData.Campaign offer;

    OfferAreaClickListener(FeaturedPagerAdapter owner, CatalogData.Campaign offer) {
        this.owner = owner;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        owner.openOffer(v, offer);
    }
}
