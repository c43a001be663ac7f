/*
 * On click, starts the stored intent from the given activity with request code 222, so the result
 * returns to that activity, then dismisses the category activity's VPN confirmation dialog.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class StartActivityClickListener implements View.OnClickListener {

	final FreewayCategoryActivity categoryActivity;
	final Activity activity;
	final Intent intent;

	StartActivityClickListener(FreewayCategoryActivity categoryActivity, Activity activity, Intent intent) {
		this.categoryActivity = categoryActivity;
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void onClick(View view) {
		activity.startActivityForResult(intent, 222);
		categoryActivity.vpnConfirmDialog.dismiss();
	}
}
