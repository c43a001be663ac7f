/*
 * Relays the result of the verification-code request to the ExternalAuthCallback registered on
 * ExternalAuthentication when the reply arrives. A successful reply must carry a non-empty
 * userGUID, which is passed with the isTestUser flag to onUserIdentified. Failures and exceptions
 * are handled as for the authentication request, passing on the server's error message and code.
 * Each path also calls reportApiErrorWithRetry and the base class handler.
 */
package com.meltario.freeway.android.auth;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyResponseHandler extends ApiRequestCallback<JSONObject> {
    final ExternalAuthentication auth;

    VerifyResponseHandler(ExternalAuthentication auth, Handler handler, DialogHelper dialogManager, Activity activity, boolean isVerbose) {
        super(handler, dialogManager, activity, isVerbose);
        this.auth = auth;
    }

    @Override
    protected void onSuccess(int apiId, ParseResult<JSONObject> response) {
        super.onSuccess(apiId, response);
        reportApiErrorWithRetry(response, apiId, null, true);
        if(response != null && response.data != null) {
            // optString gives an empty string for a missing key and optBoolean gives false, so a
            // body without userGUID reaches the failure branch below.
            String userGuid = response.data.optString("userGUID");
            boolean isTestUser = response.data.optBoolean("isTestUser");
            if(auth.callback != null) {
                // The identification and failure outcomes exclude each other, and this handler
                // never calls the callback's onSuccess.
                if(!TextUtils.isEmpty(userGuid))
                    auth.callback.onUserIdentified(userGuid, isTestUser);
                else
                    auth.callback.onFailure(apiId, ResponseHandler.FailureReason.UNKNOWN,
                        "userGUID is null.", 0);
            }

        }else{
            if(auth.callback != null) {
                auth.callback.onFailure(apiId, ResponseHandler.FailureReason.UNKNOWN,
                        "response or response.mData is null.", 0);
            }
        }

    }

    @Override
    protected boolean onFailure(int apiId, ResponseHandler.FailureReason failureReason, ParseResult<JSONObject> response) {
        String message = null;
        int errorCode = 0;
        reportApiErrorWithRetry(response, apiId, null, true);
        // Both values stay null and 0 when the body has no "error" object. A missing "message"
        // throws, and the exception is only printed.
        if(response != null && response.data != null && response.data.has("error")) {
            try {
                JSONObject errorObj = response.data.getJSONObject("error");
                message = errorObj.getString("message");
                errorCode = errorObj.optInt("errorCode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onFailure(apiId, failureReason, response);
        if(auth.callback != null) {
            auth.callback.onFailure(apiId, failureReason, message, errorCode);
        }

        return true;
    }

    @Override
    protected boolean onError(int apiId, Exception ex) {
        // Reports the exception with no response, then signals onException without passing any
        // details on.
        reportApiErrorWithRetry(null, apiId, ex, true);
        super.onError(apiId, ex);
        if(auth.callback != null)
            auth.callback.onException();
        return true;
    }

}
