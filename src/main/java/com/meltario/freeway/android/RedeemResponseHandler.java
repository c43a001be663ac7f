/*
 * Handles the server reply to confirming a redeem for one topupId. On success it reads the balance
 * from the response and passes it, with the id, to owner.completeRedeem. On failure or error it
 * logs, reports and pushes the balance instead. Every path clears owner.creditCheckRunning, so a
 * later credit check can start.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import app.core.util.Logger;
import net.jalvovia.client.parse.ParseResult;
import net.jalvovia.client.ResponseHandler;

import org.json.JSONObject;

class RedeemResponseHandler extends ApiRequestCallback<JSONObject> {
	final int topupId;
	final BranchCreditManager owner;

	RedeemResponseHandler(BranchCreditManager owner,
			Handler handler, DialogHelper dialogHelper, Activity currentActivity, boolean showDialog, int topupId) {
		super(handler, dialogHelper, currentActivity, showDialog);
		this.owner = owner;
		this.topupId = topupId;
	}

	@Override
	protected void onSuccess(int statusCode,
			ParseResult<JSONObject> parseResult) {
		super.onSuccess(statusCode, parseResult);
		reportApiErrorDefault(parseResult, statusCode, null);
		Logger.info(BranchCreditManager.BRANCH_TAG, "response onSuccess:" + parseResult);
		// We're done redeeming credits, update balance from response
		final String serverBalance = parseResult.data.optString("balance");
		Logger.info(BranchCreditManager.BRANCH_TAG, "balance from server response: " + serverBalance);
		owner.completeRedeem(topupId, serverBalance);
		owner.creditCheckRunning = false;
	}

	@Override
	protected boolean onFailure(int statusCode, ResponseHandler.FailureReason failureReason,
			ParseResult<JSONObject> result) {
		Logger.info(BranchCreditManager.BRANCH_TAG, "response onFail:" + result);
		// The flag is cleared before pushBalance, and in both failure paths the superclass decides
		// the return value.
		owner.creditCheckRunning = false;
		reportApiErrorDefault(result, statusCode, null);
		owner.pushBalance();
		return super.onFailure(statusCode, failureReason, result);
	}

	@Override
	protected boolean onError(int statusCode, Exception error) {
		reportApiErrorDefault(null, statusCode, error);
		// Cancel checks, push balance
		owner.creditCheckRunning = false;
		owner.pushBalance();
		Logger.logException(error);
		return super.onError(statusCode, error);
	}
}
