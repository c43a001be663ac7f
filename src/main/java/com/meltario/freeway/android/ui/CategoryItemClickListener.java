/*
 * Handles a pick from the category dropdown list: the clicked position goes to the activity as the
 * category to select, then the dropdown is dismissed.
 */
package com.meltario.freeway.android.ui;

import android.view.View;
import android.widget.AdapterView;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {

	final FreewayCategoryActivity categoryActivity;

	CategoryItemClickListener(FreewayCategoryActivity activity) {
		this.categoryActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		categoryActivity.selectCategory(position);
		categoryActivity.categoryDropdown.dismiss();
	}
}
