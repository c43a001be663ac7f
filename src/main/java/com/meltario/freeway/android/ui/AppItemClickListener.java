/*
 * Handles a tap on one product row of the offer detail list. It copies that product's recurring
 * flag, price and product id into the detail activity as the current selection, and refreshes the
 * offer code text for registered-billing brands. It then redraws the list so the new selection
 * shows.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.BrandConfig;

class AppItemClickListener implements View.OnClickListener {

	final OffersAndRewardDetailActivity.OfferListAdapter adapter;
	final int position;

	AppItemClickListener(OffersAndRewardDetailActivity.OfferListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The adapter was built with the detail activity as its context.
		OffersAndRewardDetailActivity activity = (OffersAndRewardDetailActivity) adapter.getContext();
		// The index stored here is the one the claim button's range check reads later when it
		// picks a product to purchase.
		activity.selectedOfferIndex = position;
		activity.isRecurring = activity.currentOffer.getProducts().get(position).recurring;
		activity.price = activity.currentOffer.getProducts().get(position).price;
		activity.productId = activity.currentOffer.getProducts().get(position).productId;
		if (BrandConfig.isRegisteredBillingBrand()) {
			activity.updateOfferCodeText();
		}
		adapter.notifyDataSetChanged();
	}
}
