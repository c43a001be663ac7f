/*
 * Delegates a header tap to the owning FeaturedPagerAdapter's handleOfferClick, passing the
 * campaign captured at construction and the tapped view.
 */
package com.meltario.freeway.android.adapter;

import android.view.View;

import com.meltario.freeway.android.endpoints.CatalogData;

class OfferHeaderClickListener implements View.OnClickListener {

    final FeaturedPagerAdapter owner;
    final CatalogData.Campaign offer;

    OfferHeaderClickListener(FeaturedPagerAdapter owner, CatalogData.Campaign offer) {
        this.owner = owner;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        owner.handleOfferClick(offer, v);
    }
}
