/*
 * Forwards a tap on a whole featured campaign card to the owning adapter's handleOfferClick,
 * passing the campaign captured at construction and the tapped view.
 */
package com.meltario.freeway.android.adapter;

import android.view.View;

import app.resources.R;
import com.meltario.freeway.android.endpoints.CatalogData;

class WholeItemClickListener implements View.OnClickListener {

    final FeaturedPagerAdapter owner;
    final CatalogData.Campaign offer;

    WholeItemClickListener(FeaturedPagerAdapter owner, CatalogData.Campaign offer) {
        this.owner = owner;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        Integer.parseInt(v.getTag(R.id.whole_item).toString());
        owner.handleOfferClick(offer, v);
    }
}
