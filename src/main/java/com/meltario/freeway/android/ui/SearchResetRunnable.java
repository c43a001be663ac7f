/*
 * Puts the category search back in its closed state: search icon restored, field hidden and
 * emptied, and the grid's category set to an empty string.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import vms.com.vn.mobifonego.R;

class SearchResetRunnable implements Runnable {

	final FreewayCategoryActivity categoryActivity;

	SearchResetRunnable(FreewayCategoryActivity activity) {
		this.categoryActivity = activity;
	}

	@Override
	public void run() {
		categoryActivity.searchButton.setImageResource(R.drawable.search_icon);
		categoryActivity.searchEditText.setVisibility(View.GONE);
		categoryActivity.searchEditText.setText("");
		categoryActivity.categoryGridFragment.setCategory("");
	}
}
