/*
 * Receives the verifyCode API result for VerificationActivity and drives its UI from it. A success
 * with data marks the activation code, hands the JSON to RegistrationResponseHandler and posts
 * message 1008 to the activity's handler. A failure parses an error object and shows a dialog for
 * selected status codes, otherwise deferring to the base callback. All three paths reset the
 * submit button and report through reportApiErrorDefault.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.os.Handler;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.branch.RegistrationResponseHandler;

import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;

import org.json.JSONException;
import org.json.JSONObject;
import app.resources.ResourceIds;

class VerifyCodeCallback extends ApiRequestCallback<JSONObject> {
    final VerificationActivity activity3;
    /**
     * Request start time in milliseconds; each "verifyCode" timing log pairs it with the current
     * time.
     */
    final long startTime;

    VerifyCodeCallback(VerificationActivity verificationActivity1, Handler mHandler, DialogHelper dialogManager, Activity activity, boolean shouldFetchAppStatus, long startTime) {
        super(mHandler, dialogManager, activity, shouldFetchAppStatus);
        this.activity3 = verificationActivity1;
        this.startTime = startTime;
    }

    protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
        // The button is reset first, before the base handling and before any early return.
        this.activity3.setSubmitButtonState(null);
        super.onSuccess(statusCode, result);
        reportApiErrorDefault(result, statusCode, null);
        // A success without a body only dismisses progress dialog 502; no activation is recorded
        // and no timing is logged.
        if (result == null || result.data == null) {
            this.activity3.dialogManager.dismissDialog(502);
            return;
        }
        this.activity3.markHasActivationCode();
        new RegistrationResponseHandler().handleRegistrationResponse(result.data);
        AppUtils.logApiTiming(System.currentTimeMillis(), this.startTime, "verifyCode");
        this.activity3.mHandler.obtainMessage(1008).sendToTarget();
    }

    protected boolean onFailure(int statusCode, FailureReason reason, ParseResult<JSONObject> result) {
        AppUtils.logApiTiming(System.currentTimeMillis(), this.startTime, "verifyCode");
        this.activity3.setSubmitButtonState(null);
        this.activity3.dialogManager.dismissDialog(502);
        reportApiErrorDefault(result, statusCode, null);
        String errorMessage = null;
        int errorCode = 0;
        // Parsing runs only when the body has an "error" key; a missing "message" throws
        // JSONException, which leaves errorMessage null and errorCode 0.
        if (!(result == null || result.data == null || !result.data.has("error"))) {
            try {
                JSONObject errorBodyJson = result.data.getJSONObject("error");
                errorMessage = errorBodyJson.getString("message");
                // optInt returns 0 when errorCode is absent or not numeric.
                errorCode = errorBodyJson.optInt("errorCode");
                RegistrationResponseHandler.sendRegisterFailure(errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
                RegistrationResponseHandler.sendRegisterFailure(e.toString());
            }
        }
        if (errorMessage != null) {
            // A 401 counts only with errorCode 2, so a 401 with code 5 goes to the base handler,
            // while 403 and 409 always show the server's message in dialog 538.
            if ((statusCode == 401 && errorCode == 2)
                || statusCode == 409
                || statusCode == 403) {
                this.activity3.dialogManager.showOkDialog(this.activity3.getResources().getString(
                        ResourceIds.dialog_heading_error),
                        errorMessage, 538);
                ErrorReporter.getInstance().reportServerError(errorMessage,
                    ResourceIds.error_cause_api_failure,
                    new Object[]{"verifyCode",
                    Integer.valueOf(statusCode), reason});
            } else {
                super.onFailure(statusCode, reason, result);
            }
        } else {
            super.onFailure(statusCode, reason, result);
        }
        // Returns true on every path, whichever handler produced the feedback.
        return true;
    }

    @Override
    protected boolean onError(int requestCode, Exception e) {
        AppUtils.logApiTiming(System.currentTimeMillis(), this.startTime, "verifyCode");
        this.activity3.dialogManager.dismissDialog(502);
        reportApiErrorDefault(null, requestCode, e);
        this.activity3.setSubmitButtonState(null);
        return super.onError(requestCode, e);
    }
}
