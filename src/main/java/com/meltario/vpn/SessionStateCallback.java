/*
 * Handles the reply to the session state request made by SessionReporter: success, failure and
 * error each pass what they have to onResponse and log or act further.
 */
package com.meltario.vpn;

import android.os.Handler;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;
import com.meltario.vpn.eligibility.VpnData;
import com.meltario.vpn.webapi.BaseNetworkCallback;

import java.net.HttpURLConnection;

import org.json.JSONObject;

final class SessionStateCallback extends BaseNetworkCallback<JSONObject> {
    /**
     * Instantiates a new session state callback.
     *
     * @param handler
     *            the handler
     */
    SessionStateCallback(Handler handler) {
        super(handler);
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
        Logger.info(SessionReporter.TAG, "seSessionState Successful. statusCode = " + statusCode);
        onResponse(result, statusCode, null);
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason failureReason, ParseResult<JSONObject> result) {
        onResponse(result, statusCode, null);

        // An HTTP 401 failure is reported as an expired token, after onResponse has run.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
            VpnData.notifyTokenExpired();

        return true;
    }

    @Override
    protected boolean onError(int statusCode, Exception error) {
        // An error has no parsed result, so null goes with the exception.
        onResponse(null, statusCode, error);
        return super.onError(statusCode, error);
    }
}
