/*
 * On click, runs the activity's VPN dialog cancel handling first and then dismisses the VPN
 * confirmation dialog.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

class CategoryMenuClickListener implements View.OnClickListener {

	final FreewayCategoryActivity categoryActivity;

	CategoryMenuClickListener(FreewayCategoryActivity activity) {
		this.categoryActivity = activity;
	}

	@Override
	public void onClick(View view) {
		categoryActivity.handleVpnDialogCancel();
		categoryActivity.vpnConfirmDialog.dismiss();
	}
}
