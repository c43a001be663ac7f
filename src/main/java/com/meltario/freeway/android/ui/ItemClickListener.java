/*
 * Turns a tap on the detail screen's app grid into an offer launch, using the tapped content and
 * the activity's current offer.
 */
package com.meltario.freeway.android.ui;

import android.view.View;
import android.widget.AdapterView;

import com.meltario.freeway.android.endpoints.CatalogData;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final OffersAndRewardDetailActivity activity;

    ItemClickListener(OffersAndRewardDetailActivity offersAndRewardDetailActivity) {
        this.activity = offersAndRewardDetailActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // The item comes from appGridView by position, not from the adapterView argument; if it is
        // null the launch still happens with empty package and name and content id 0, as in
        // launchOfferFlow(limit, "", "", offerId, 0).
        CatalogData.Content content = (CatalogData.Content) this.activity.appGridView.getItemAtPosition(position);
        String name = "";
        String packageName;
        int contentId = 0;
        if (content != null) {
            packageName = content.getPackageName();
            contentId = content.getId();
            name = content.getName();
        } else {
            packageName = "";
        }
        this.activity.launchOfferFlow(this.activity.currentOffer.getUsageLimit(), packageName, name, this.activity.currentOffer.getId(), contentId);
    }
}
