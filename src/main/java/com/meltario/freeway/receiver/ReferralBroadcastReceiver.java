/*
 * Handles the Play Store install-referrer broadcast once: if a referrer is already stored the
 * broadcast is ignored. Otherwise the intent first goes to a new B's onReceive; then the
 * URL-decoded "referrer" extra is saved under FREEWAY_INSTALLED_REFFEREL and handed to a
 * ReferrerSendThread, which adds device identifiers and sends FREEWAY_INSTALL. Each step is
 * reported through Logger, android.util.Log and toasts.
 */
package com.meltario.freeway.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;

import c.a.b.B;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferralBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = LogFormatter.formatMessage(
			LogModule.COMMON_UI, "ReferralBroadcastReceiver");
	/**
	 * Short tag for the terse android.util.Log lines that run alongside the formatted Logger
	 * messages.
	 */
	private static final String RBR_TAG = LogFormatter.formatMessage(
			LogModule.COMMON_UI, "RBR");
	/**
	 * Set before the send thread starts; ReferrerSendThread reads it to look up the advertising
	 * and device ids.
	 */
	Context context;

	private PreferenceHelper preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Looked up here, after the Application has installed its modules: a test host may build
		// manifest receivers before that.
		preferences = Injector.get(PreferenceHelper.class);
		// A stored referrer ends handling, so later broadcasts send nothing. When preferences is
		// null the broadcast is still processed but cannot be saved, so later broadcasts are not
		// blocked either.
		if (preferences != null) {
			String referralValue = preferences.getStringValue(
					PrefKey.FREEWAY_INSTALLED_REFFEREL, true);
			if (!TextUtils.isEmpty(referralValue)) {
				return;
			}
		}

		this.context = context;
		// Forward the broadcast to the other referrer receiver
		B referrerReceiver = new B();
		// The call comes before the action check, so every broadcast that gets past the
		// stored-referrer guard reaches it, whatever its action.
		referrerReceiver.onReceive(context, intent);
		Log.i(RBR_TAG, "RBRR");
		Logger.info(TAG, "Broadcast Received inside referrel block");
		AppUtils.showToast("Broadcast Received inside referrel block",
				Toast.LENGTH_SHORT, true);
		final String action = intent.getAction();
		if (!TextUtils.isEmpty(action)
				&& TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
			Log.i(RBR_TAG, "RBRRS");
			Logger.info(TAG, "INSTALL_REFERRER action Received :)");
			AppUtils.showToast("INSTALL_REFERRER action Received :)",
					Toast.LENGTH_SHORT, true);
			String referralvalue;
			try {
				// A missing "referrer" extra makes decode throw, which lands in the catch below;
				// as an example, "utm_source%3Dads" decodes to "utm_source=ads".
				referralvalue = URLDecoder.decode(
						intent.getStringExtra("referrer"), "UTF-8");
				Logger.info(TAG, "Received referrer is: " + referralvalue);
				AppUtils.showToast("Received referrer is: " + referralvalue,
						Toast.LENGTH_SHORT, true);
				MetricsTracker baseTracker = Injector
						.get(MetricsTracker.class);
				Map<String, Object> referrerMap = new HashMap<String, Object>();
				referrerMap.put(EventField.referer.toString(), referralvalue);
				// Saving happens before the send thread starts, so the guard at the top applies to
				// later broadcasts however the send turns out.
				if (preferences != null) {
					preferences.storeString(
							PrefKey.FREEWAY_INSTALLED_REFFEREL, referralvalue,
							true);
					Logger.info(TAG, "saved referrer in preference");
					AppUtils.showToast("saved referrer in preference",
							Toast.LENGTH_SHORT, true);
				} else {
					Logger.info(TAG,
							"Preference instance is null so not able to save referrer");
					AppUtils.showToast(
							"Preference instance is null so not able to save referrer",
							Toast.LENGTH_SHORT, true);
				}
				if (baseTracker != null) {
					sendInstallReferrer(baseTracker, referrerMap);
					Logger.info(TAG, "Install referrer has been sent");
					Log.i(RBR_TAG, "FIES");
					AppUtils.showToast("Install referrer has been sent",
							Toast.LENGTH_SHORT, true);
				} else {
					Logger.info(TAG, "FreewayMetricsTracker instance is null");
					AppUtils.showToast("FreewayMetricsTracker instance is null",
							Toast.LENGTH_SHORT, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info(TAG, "Got exception " + e);
				AppUtils.showToast("Got exception " + e, Toast.LENGTH_SHORT,
						true);
			}
		} else {
			Log.i(RBR_TAG, "RBRRF");
			if (!TextUtils.isEmpty(action)) {
				Logger.info(
						TAG,
						"Received action is not same. Received action is: "
								+ action);
				AppUtils.showToast(
						"Received action is not same. Received action is: "
								+ action, Toast.LENGTH_SHORT, true);
			} else {
				Logger.info(TAG, "Received action is empty");
				AppUtils.showToast("Received action is empty",
						Toast.LENGTH_SHORT, true);
			}
		}
	}

	/**
	 * Sending runs on its own thread, which adds ids to referrerMap before tracking.
	 */
	private void sendInstallReferrer(final MetricsTracker baseTracker,
			final Map<String, Object> referrerMap) {
		final ReferrerSendThread thread = new ReferrerSendThread(
				this, referrerMap, baseTracker);
		thread.start();
	}

}
