/*
 * Base response handler for the web API calls. It always asks the ResponseHandler superclass to
 * retry, and logs retries, cancellations and errors. It forwards each raw JSON response to
 * AnalyticsReporter, together with the request's URL, tag and byte counts. onProgress does nothing
 * and onError returns false, while subclasses must supply onSuccess and onFailure.
 */
package com.meltario.vpn.webapi;

import android.os.Handler;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.vpn.AnalyticsReporter;

import org.json.JSONObject;

/**
 * Handle the response from every API calls. Report analytics for the API calls.
 *
 */
public class BaseNetworkCallback<T> extends ResponseHandler<T> {

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "VpnBaseNetworkCallback");

    public BaseNetworkCallback(Handler handler) {
        super(handler);
    }

    @Override
    protected boolean shouldRetry() {
        // Returning true puts every request handled here on the superclass retry path; each retry
        // is then logged through onRetry.
        return true;
    }

    @Override
    protected void onProgress() {

    }

    @Override
    protected void onRetry(int numRetries) {
        // Logs the retry count that the superclass passes in.
        Logger.info(TAG, "29550c303d617759365b3147", numRetries);
    }

    @Override
    protected void onCancel() {
        Logger.info(TAG, "145e3b232a22515a");
    }

    @Override
    protected boolean onError(int errorCode, Exception exception) {
        Logger.info(TAG, "145e3d30362e46");
        return false;
    }

    protected void onSuccess(int responseCode, ParseResult<T> result) {
        // Throws unless a subclass overrides it, so each concrete callback must provide its own
        // success handling, and onFailure below works the same way.
        throw new AbstractMethodError();
    }

    protected boolean onFailure(int responseCode, FailureReason reason,
                                ParseResult<T> result) {
        throw new AbstractMethodError();
    }

    public void onResponse(ParseResult<JSONObject> jsonResponseParseResult, int id, Throwable throwable) {
        String throwableString = throwable != null ? throwable.getMessage() : null;
        // A null throwable is passed on as a null message; url, tag, totalBytes and loadedBytes
        // are fields inherited from ResponseHandler.
        AnalyticsReporter.getInstance().reportApiResponse(jsonResponseParseResult, id, url, tag, totalBytes, loadedBytes, throwableString);
    }

}
