/*
 * Handles ticks from the reward-status poll: message 900 fetches status for the active campaign
 * ids, or stops polling when there is no auth token or no active campaign. Returning false lets
 * the Handler's own handleMessage run as well.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class RewardStatusCallback implements Handler.Callback {
	final RewardStatusManager owner;

	RewardStatusCallback(RewardStatusManager parent) {
		this.owner = parent;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 900) {
			String activeIds = this.owner.catalogApi.getActiveCampaignIdsString();
			if ((!TextUtils.isEmpty(this.owner.preferences.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true))) &&
					(!TextUtils.isEmpty(activeIds))) {
				this.owner.fetchRewardStatus(activeIds);
			} else {
				this.owner.stopPolling();
			}
		}
		return false;
	}
}
