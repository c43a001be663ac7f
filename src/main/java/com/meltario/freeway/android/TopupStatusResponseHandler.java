/*
 * Handles the reply to a topup status request for one topupId. On success it stores any returned
 * balance and reads the first entry of the topups array. It passes that entry's status, and for a
 * completed topup its completion date, to the owner's CatalogManager. On failure or error it
 * records an empty status with a failure label instead.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import app.core.util.Logger;
import net.jalvovia.client.parse.ParseResult;
import net.jalvovia.client.ResponseHandler;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopupStatusResponseHandler extends ApiRequestCallback<JSONObject> {
	final int topupId;
	final TopUpStatusManager owner;

	TopupStatusResponseHandler(TopUpStatusManager owner, Handler handler,
			DialogHelper dialogManager, Activity currentActivity, boolean showDialog, int topupId) {
		super(handler, dialogManager, currentActivity, showDialog);
		this.owner = owner;
		this.topupId=topupId;
	}

	@Override
	protected void onSuccess(int statusCode,
			ParseResult<JSONObject> parseResult) {
		super.onSuccess(statusCode, parseResult);
		Logger.info(TopUpStatusManager.TAG, "getTopupStatus: On Success");

		String balance = parseResult.data.optString("balance");

		// We have a successful update. store on preference
		if (parseResult.data.has("balance")) {
			owner.preferences.storeString(PrefKey.BALANCE, balance, true);
		}

		reportApiErrorDefault(parseResult, statusCode, null);

		String data = null;
		if (parseResult.data.has("topups")) {
			JSONArray jsonArray = parseResult.data.optJSONArray("topups");
			JSONObject topupObject = null;
			if (jsonArray != null) {
			   try {
			   // Only the first topup is read. An empty array makes getJSONObject throw a
			   // JSONException, which is caught, and then no campaign status is updated.
			   topupObject = jsonArray.getJSONObject(0);
			   if (null != topupObject) {
				   String status = topupObject.optString("status");
				   // The comparison with the enum name ignores case, so "completed" also matches.
				   // The date falls back to redeemedOn when completedOn is missing or empty, and
				   // stays null for any other status.
				   if (status.equalsIgnoreCase(TopUpStatusManager.TopupStatus.COMPLETED.toString())) {
				   data = topupObject.optString("completedOn");
				   if (TextUtils.isEmpty(data)) {
				   data = topupObject.optString("redeemedOn");
				   }
			   }
			   // Runs for every status, not just COMPLETED, with an empty second argument.
			   owner.apiService.updateCampaignStatus(topupId, status, "", data);
			   }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}
	}

	@Override
	protected boolean onFailure(int statusCode, ResponseHandler.FailureReason failureReason,
			ParseResult<JSONObject> parseResult) {
		Logger.info(TopUpStatusManager.TAG, "Topup Id On Fail requestTopupStatus" + topupId);
		Logger.info(TopUpStatusManager.TAG, "getTopupStatus: On Fail");
		reportApiErrorDefault(parseResult, statusCode, null);
		owner.apiService.updateCampaignStatus(topupId, "", "FailOrError", null);
		return super.onFailure(statusCode, failureReason, parseResult);
	}

	@Override
	protected boolean onError(int statusCode, Exception error) {
		Logger.info(TopUpStatusManager.TAG, "getTopupStatus onError: statusCode="+statusCode);
		reportApiErrorDefault(null, statusCode, error);
		Logger.logException(error);
		owner.apiService.updateCampaignStatus(topupId, "", "FailorError", null);
		return super.onError(statusCode, error);
	}
}
