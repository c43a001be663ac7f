/*
 * Callback for the reward-status request. On success it stores any balance and hands the response
 * data to catalogApi.handleRewardsResponse; failure and error only report and log before deferring
 * to the base class.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import org.json.JSONObject;

class RewardStatusRequest extends ApiRequestCallback<JSONObject> {

	final RewardStatusManager owner;

	RewardStatusRequest(RewardStatusManager parent, Handler handler, DialogHelper dialogHelper, Activity activity, boolean require) {
		super(handler, dialogHelper, activity, require);
		this.owner = parent;
	}

	@Override
	protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {

		super.onSuccess(statusCode, result);
		// Rewards are applied before the error report, so a report problem cannot hold back the
		// catalog update. The balance the rewards have brought is stored first, for the screens
		// that the update redraws.
		if (result.data.has("balance")) {
			// Stored as the response's string; when the key is absent, the saved balance is left
			// as it was.
			this.owner.preferences.storeString(PreferenceHelper.PrefKey.BALANCE, result.data.optString("balance"), true);
		}
		this.owner.catalogApi.handleRewardsResponse(result.data);
		reportApiErrorDefault(result, statusCode, null);

		Logger.info(RewardStatusManager.TAG, "getRewardStatus:" + " On Success");
	}

	@Override
	protected boolean onFailure(int statusCode, FailureReason reason, ParseResult<JSONObject> result) {

		// Failure and error change neither the stored balance nor the catalog.
		Logger.info(RewardStatusManager.TAG, "getRewardStatus:" + " On Fail");
		reportApiErrorDefault(result, statusCode, null);
		return super.onFailure(statusCode, reason, result);
	}

	@Override
	protected boolean onError(int statusCode, Exception e) {
		Logger.info(RewardStatusManager.TAG, "getRewardStatus " + "onError: statusCode=" + statusCode);
		reportApiErrorDefault(null, statusCode, e);
		Logger.logException(e);

		return super.onError(statusCode, e);
	}
}
