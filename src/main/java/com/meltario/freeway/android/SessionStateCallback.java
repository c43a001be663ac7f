/*
 * Handles the reply to a session-state request made for SessionStateManager. Each outcome is
 * logged under its TAG, and every success, failure and exception is passed to
 * reportApiErrorDefault. Failures and errors then go on to ApiRequestCallback's handling, except a
 * 401 when retryOn401 is set.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import app.core.util.Logger;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

import org.json.JSONObject;

class SessionStateCallback extends ApiRequestCallback<JSONObject> {

    final SessionStateManager owner;

    final boolean retryOn401;

    SessionStateCallback(SessionStateManager owner, Handler handler, DialogHelper dialogManager, Activity activity, boolean showProgress, boolean retryOn401) {
        super(handler, dialogManager, activity, showProgress);
        this.owner = owner;
        this.retryOn401 = retryOn401;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
        Logger.info(SessionStateManager.TAG, "seSessionState Successful. statusCode = " + statusCode);
        // The success path does not call super.onSuccess; it only passes the parsed result to the
        // shared error reporter.
        this.reportApiErrorDefault(result, statusCode, null);
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> result) {
        Logger.info(SessionStateManager.TAG, "seSessionState Failed. statusCode = " + statusCode);
        this.reportApiErrorDefault(result, statusCode, null);
        // A 401 with retryOn401 set returns true at once and skips the superclass failure
        // handling; any other status, or retryOn401 false, goes to super.onFailure.
        if (this.retryOn401 && 401 == statusCode) {
            return true;
        }
        return super.onFailure(statusCode, reason, result);
    }

    @Override
    protected boolean onError(int statusCode, Exception exception) {
        Logger.info(SessionStateManager.TAG, "seSessionState exception. ex = " + (exception != null ? exception.getMessage() : ""));
        this.reportApiErrorDefault(null, statusCode, exception);
        return super.onError(statusCode, exception);
    }
}
