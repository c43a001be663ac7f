/*
 * Runnable that writes the given text into the activity's offers message view, doing nothing while
 * that view is null.
 */
package com.meltario.freeway.android.ui;

class SetTextRunnable implements Runnable {
	
	SetTextRunnable(VerificationActivity param, String text) {
		this.activity = param;
		this.text = text;
	}
	
	@Override
	public void run() {
		if (this.activity.offersMessageView != null) {
			this.activity.offersMessageView.setText(this.text);
		}
	}
	
	final VerificationActivity activity;
	final String text;
}
