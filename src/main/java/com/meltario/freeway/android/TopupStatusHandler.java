package com.meltario.freeway.android;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;

/**
 * Handles topup status requests.
 *
 */
class TopupStatusHandler implements Handler.Callback {
	final TopUpStatusManager owner;

	TopupStatusHandler(TopUpStatusManager owner) {
		this.owner = owner;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages other than 900 are ignored.
		if (msg.what == 900) {
			// Get the pending topup id
			int pendingTopupId = owner.preferences.getInt(PrefKey.PENDING_TOPUP_ID_FOR_EVENT, true);

			// Polling stops when there is no auth token or the pending id is 0.
			if (TextUtils.isEmpty(owner.preferences.getStringValue(PrefKey.APP_AUTH_TOKEN, true)) || pendingTopupId == 0) {
				// Stop if there is no pending topup
				owner.stopPolling();
			} else {
				owner.requestTopupStatus(pendingTopupId);

			}
		}
		
		// Returning false lets the Handler's own handleMessage run afterwards as well.
		return false;
	}
}
