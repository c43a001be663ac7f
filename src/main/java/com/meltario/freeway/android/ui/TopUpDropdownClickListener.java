/*
 * Sizes the denomination popup and then shows it. The width comes from the topup_dropdown_width
 * dimension, except when the operator type is 1 and the first denomination has a non-empty name,
 * when it is 270 dp converted to pixels.
 */
package com.meltario.freeway.android.ui;

import android.text.TextUtils;
import android.view.View;

import vms.com.vn.mobifonego.R;
import app.context.AppContext;

import com.meltario.freeway.android.AppUtils;

class TopUpDropdownClickListener implements View.OnClickListener {

	final TopUpActivity topUpActivity;

	TopUpDropdownClickListener(TopUpActivity activity) {
		this.topUpActivity = activity;
	}

	@Override
	public void onClick(View view) {
		// With operator type 1 this reads denominations.get(0), so the list must hold at least one
		// entry before the click.
		if (topUpActivity.operatorType == 1) {
			if (TextUtils.isEmpty(topUpActivity.denominations.get(0).getName())) {
				topUpActivity.denominationPopup.setWidth((int) topUpActivity.getResources().getDimension(R.dimen.topup_dropdown_width));
			} else {
				topUpActivity.denominationPopup.setWidth(AppUtils.dpToPx(270.0F, AppContext.getContext()));
			}
		} else {
			topUpActivity.denominationPopup.setWidth((int) topUpActivity.getResources().getDimension(R.dimen.topup_dropdown_width));
		}
		topUpActivity.denominationPopup.show();
	}
}
