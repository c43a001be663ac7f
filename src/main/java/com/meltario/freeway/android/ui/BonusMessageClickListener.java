/*
 * Clears the stored new-user bonus message when the dialog button is clicked, by writing null
 * under its preference key through the category activity's feature flags.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.PreferenceHelper;

class BonusMessageClickListener implements DialogHelper.DialogClickListener {

	final FreewayCategoryActivity categoryActivity;

	BonusMessageClickListener(FreewayCategoryActivity categoryActivity) {
		this.categoryActivity = categoryActivity;
	}

	@Override
	public void onClick(View view) {
		categoryActivity.featureFlags.storeString(
				PreferenceHelper.PrefKey.MESSAGE_FOR_NEW_REGISTERED_USER_BONUS, null, true);
	}
}
