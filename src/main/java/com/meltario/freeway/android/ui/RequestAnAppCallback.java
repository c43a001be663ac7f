/*
 * Receives the result of the request-an-app API call and updates RequestAnAppActivity. Each path
 * reports through reportApiErrorDefault. A 200 in onSuccess marks the send button as received and
 * schedules the activity's handler after one second; any other outcome calls onRequestFinished
 * with the status code at once.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.resources.DrawableIds;
import app.resources.ResourceIds;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.DialogHelper;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

class RequestAnAppCallback extends ApiRequestCallback<JSONObject> {

	final RequestAnAppActivity requestActivity;

	RequestAnAppCallback(RequestAnAppActivity requestActivity, Handler handler, DialogHelper dialogManager, Activity activity,
		boolean isLoading) {
		super(handler, dialogManager, activity, isLoading);
		this.requestActivity = requestActivity;
	}

	@Override
	protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
		super.onSuccess(statusCode, result);
		reportApiErrorDefault(result, statusCode, null);
		
		// Only status 200 counts as accepted; any other code reaching onSuccess is finished like a
		// failure. The scheduled task is kept in the activity's scheduledTask field.
		if (statusCode == 200) {
			requestActivity.sendButton.setText(requestActivity.getResources().getString(ResourceIds.request_received));
			requestActivity.sendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.ic_checkmark, 0);
			requestActivity.scheduledTask = requestActivity.requestService.scheduleOnce(requestActivity.handler, 1, TimeUnit.SECONDS);
		} else {
			requestActivity.onRequestFinished(statusCode);
		}
	}
	
	/**
	 * Finishes the request before reporting, then returns whatever the superclass decides.
	 */
	@Override
	protected boolean onFailure(int statusCode, ResponseHandler.FailureReason failureReason, ParseResult<JSONObject> result) {
		requestActivity.onRequestFinished(statusCode);
		reportApiErrorDefault(result, statusCode, null);
		return super.onFailure(statusCode, failureReason, result);
	}
	
	@Override
	protected boolean onError(int statusCode, Exception error) {
		super.onError(statusCode, error);
		reportApiErrorDefault(null, statusCode, error);
		requestActivity.onRequestFinished(statusCode);
		return true;
	}
	
}
