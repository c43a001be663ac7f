/*
 * Holds a context and text so that whoever runs it shows a short toast through Utils.showToast. It
 * passes SdkConstants.developmentMode as the force flag, so in development mode the toast appears
 * even when toastEnabled is off.
 */
package com.meltario.freewaysdk.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.meltario.freewaysdk.android.base.SdkConstants;

final class ToastRunnable implements Runnable {

	final Context context;
	final String text;

	ToastRunnable(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	@Override
	public void run() {
		Utils.showToast(context, text, Toast.LENGTH_SHORT,
				SdkConstants.developmentMode);
	}
}
