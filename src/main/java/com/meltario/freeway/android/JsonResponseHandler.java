/*
 * Handles JSON responses by passing each success, failure and error to reportApiErrorDefault,
 * alongside the base callback's own handling. On success the report runs after the base handler.
 * On failure and error it runs first, and the base handler's return value is passed back, so the
 * superclass decides whether the outcome counts as handled.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

import org.json.JSONObject;

class JsonResponseHandler extends ApiRequestCallback<JSONObject> {

    final AbuseTracker parent;

    JsonResponseHandler(AbuseTracker owner, final Handler handler, final DialogHelper dialogHelper, final Activity activity, final boolean show) {
        super(handler, dialogHelper, activity, show);
        parent = owner;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
        super.onSuccess(statusCode, result);
        reportApiErrorDefault(result, statusCode, null);
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> result) {
        reportApiErrorDefault(result, statusCode, null);
        return super.onFailure(statusCode, reason, result);
    }

    @Override
    protected boolean onError(int statusCode, Exception error) {
        reportApiErrorDefault(null, statusCode, error);
        return super.onError(statusCode, error);
    }
}
