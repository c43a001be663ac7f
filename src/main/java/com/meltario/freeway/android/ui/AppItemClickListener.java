package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.BrandConfig;

/**
 * Selects the product at position. It copies the recurring flag, price and id onto the activity
 * for the purchase flow, then redraws the list. position must be a valid index into getProducts().
 */
class AppItemClickListener implements View.OnClickListener {

	final OffersAndRewardDetailActivity.OfferListAdapter adapter;
	final int position;

	AppItemClickListener(OffersAndRewardDetailActivity.OfferListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.selectedOfferIndex = position;
		adapter.activity.isRecurring = adapter.activity.currentOffer.getProducts().get(position).recurring;
		adapter.activity.price = adapter.activity.currentOffer.getProducts().get(position).price;
		adapter.activity.productId = adapter.activity.currentOffer.getProducts().get(position).productId;
		if (BrandConfig.isRegisteredBillingBrand()) {
			adapter.activity.updateOfferCodeText();
		}
		adapter.notifyDataSetChanged();
	}
}
