/*
 * Shows the message as a long toast. DenominationManager.postMessage posts this task to its
 * main-looper handler, so the toast is shown from the UI thread.
 */
package com.meltario.freeway.android;

import android.widget.Toast;

class ShowMessageTask implements Runnable {
	final DenominationManager owner;
	final String message;

	ShowMessageTask(DenominationManager owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {
		AppUtils.showToast(message, Toast.LENGTH_LONG, true);
	}
}
