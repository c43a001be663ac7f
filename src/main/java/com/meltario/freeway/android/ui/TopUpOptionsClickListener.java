/*
 * A click on this listener's view shows the top-up activity's operator popup.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

class TopUpOptionsClickListener implements View.OnClickListener {

	final TopUpActivity topUpActivity;

	TopUpOptionsClickListener(TopUpActivity topUpActivity) {
		this.topUpActivity = topUpActivity;
	}

	@Override
	public void onClick(View v) {
		topUpActivity.operatorPopup.show();
	}
}
