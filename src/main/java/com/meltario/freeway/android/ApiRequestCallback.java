/*
 * Handles API responses by turning HTTP failures, missing network and exceptions into logout, a
 * return to the launcher, error dialogs and error reports. When a failure has a parsed result, it
 * first reads a message and code from an "error" JSON object in the body, then acts on the status
 * code. Without a parsed result, it only acts on a missing network. Success, retry, cancel and
 * onError each tell EnvironmentManager that the request ended. The reportApiError methods send the
 * handler's inherited url, tag and byte counters to ApiEventReporter, and can mask a phone number
 * in the tag first.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.CommonUtils;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.resources2.R;
import com.meltario.freeway.android.analytics.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that implements global error handling for all the API requests
 *
 */
public class ApiRequestCallback<T> extends ResponseHandler<T> {

    private final static String LOG_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "BaseNetworkCallback");

    /**
     * Both activity and dialogHost may be null; each dialog path checks them and skips both the
     * dialog and its error report when either is missing.
     */
    private final Activity activity;
    private final DialogHelper dialogHost;

    /**
     * Only affects the no-network branch of onFailure and onError; failures with a parsed result
     * still log out, redirect or show dialogs.
     */
    private final boolean suppressErrors;

    public ApiRequestCallback(final Handler handler, final DialogHelper dialogHost, final Activity activity, final boolean suppressErrors) {
        super(handler);
        this.dialogHost = dialogHost;
        this.activity = activity;
        this.suppressErrors = suppressErrors;
    }

    @Override
    protected void onProgress() {
    }

    /**
     * Retry, success and cancel only mark the request as ended in EnvironmentManager.
     */
    @Override
    protected void onRetry(final int attemptNumber) {
        EnvironmentManager.notifyRequestEnded();
    }

    @Override
    protected void onSuccess(final int statusCode, final ParseResult<T> result) {
        EnvironmentManager.notifyRequestEnded();
    }


    @Override
    protected void onCancel() {
        EnvironmentManager.notifyRequestEnded();
    }

    /**
     * Allows a retry for every failure.
     */
    @Override
    protected boolean shouldRetry() {
        return true;
    }

    @Override
    protected boolean onFailure(final int statusCode, final FailureReason reason, final ParseResult<T> pr) {
        // Defaults when the body has no usable error object: no message, so dialogs use the
        // generic server text, and code 0.
        String serverErrorMessage = null;
        int errorCode = 0;
        if (pr != null) {
            // pr.data is cast to JSONObject, so this path expects JSON data. A body like
            // {"error":{"message":"Expired","errorCode":7}} gives message "Expired" and code 7.
            if (pr.data != null && ((JSONObject) pr.data).has("error")) {
                try {
                    final JSONObject errObj = ((JSONObject) pr.data).getJSONObject("error");
                    // getString throws if "message" is absent, which jumps to the catch before
                    // optInt runs, so errorCode also stays 0.
                    serverErrorMessage = errObj.getString("message");
                    errorCode = errObj.optInt("errorCode");
                    if (errObj.has("updateUrl")) {
                        errObj.getString("updateUrl");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returns true for the status codes handled here and false for all others.
            switch (statusCode) {
                case 401:
                    // Logout happens only when an auth token is stored, and it gets the server's
                    // errorCode; without a token the 401 still counts as handled.
                    final String token = Injector.get(PreferenceHelper.class).getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true);
                    if (token != null) {
                        BaseFreewayApplication2.getInstance().handleLogout(false, errorCode);
                    }
                    return true;
                case 402:
                    // 402 logs out in every case and without the error code.
                    BaseFreewayApplication2.getInstance().handleLogout(false);
                    return true;
                // These statuses and 400 take the same steps: an OK dialog with the server message
                // or the generic one, then a report with the url's last path segment.
                // reportServerError is used when a server message exists, reportError otherwise.
                case 404:
                case 500:
                case 501:
                case 502:
                case 503:
                    if (activity != null && dialogHost != null) {
                        dialogHost.showOkDialog(activity.getResources().getString(R.string.dialog_heading_error), TextUtils.isEmpty(serverErrorMessage) ? activity.getResources().getString(R.string.dialog_server_error_message) : serverErrorMessage, 510);

                        final ErrorReporter errorReporter = ErrorReporter.getInstance();
                        final String path = CommonUtils.getLastPathSegment(url);
                        if (!TextUtils.isEmpty(serverErrorMessage)) {
                            errorReporter.reportServerError(serverErrorMessage, R.string.error_cause_api_failure, path, statusCode, reason);
                        } else {
                            errorReporter.reportError(R.string.dialog_server_error_message, R.string.error_cause_api_failure, path, statusCode, reason);
                        }
                    }
                    return true;
                case 400:
                    if (activity != null && dialogHost != null) {
                        dialogHost.showOkDialog(activity.getResources().getString(R.string.dialog_heading_error), TextUtils.isEmpty(serverErrorMessage) ? activity.getResources().getString(R.string.dialog_server_error_message) : serverErrorMessage, 510);
                        final ErrorReporter errorReporter = ErrorReporter.getInstance();
                        final String path = CommonUtils.getLastPathSegment(url);
                        if (!TextUtils.isEmpty(serverErrorMessage)) {
                            errorReporter.reportServerError(serverErrorMessage, R.string.error_cause_api_failure, path, statusCode, reason);
                        } else {
                            errorReporter.reportError(R.string.dialog_server_error_message, R.string.error_cause_api_failure, path, statusCode, reason);
                        }
                    }
                    return true;
                // Reopens the launcher activity through the application; this needs an activity
                // but no dialog host.
                case 308:
                    if (activity != null) {
                        ((BaseFreewayApplication2) activity.getApplication()).openLauncherActivity(activity);
                    }
                    return true;
                default:
                    return false;
            }

        } else {
            // Without a parsed result, only a missing network is handled; any other reason returns
            // false.
            switch (reason) {

                case NO_NETWORK:
                    // Returns false before any dialog or report when errors are suppressed.
                    if (suppressErrors)
                        return false;
                    if (activity != null && dialogHost != null) {
                        dialogHost.showOkDialog(activity.getResources().getString(R.string.dialog_no_internet_connection_heading), activity.getResources().getString(R.string.dialog_no_internet_connection_message), 508);

                        final ErrorReporter errorReporter = ErrorReporter.getInstance();
                        final String path = CommonUtils.getLastPathSegment(url);
                        errorReporter.reportError(R.string.dialog_no_internet_connection_message, R.string.error_cause_api_failure, path, statusCode, reason);
                    }

                    return true;
                default:
                    return false;
            }
        }

    }

    /**
     * Logging and the end-of-request notice run before suppressErrors is checked, so they happen
     * even when errors are silenced. The report carries the exception rather than a failure
     * reason.
     */
    @Override
    protected boolean onError(final int statusCode, final Exception ex) {
        Logger.info(LOG_TAG, "onError: statusCode=" + statusCode);
        Logger.logException(ex);
        EnvironmentManager.notifyRequestEnded();
        if (suppressErrors)
            return false;
        // Unlike the onFailure dialogs, this one also needs non-null resources.
        if (activity != null && dialogHost != null && activity.getResources() != null) {
            dialogHost.showOkDialog(activity.getResources().getString(R.string.dialog_heading_error), activity.getResources().getString(R.string.dialog_server_error_message), 509);

            final ErrorReporter errorReporter = ErrorReporter.getInstance();
            final String path = CommonUtils.getLastPathSegment(url);
            errorReporter.reportError(R.string.dialog_server_error_message, R.string.error_cause_api_failure, path, statusCode, ex);
        }
        return true;
    }

    /**
     * Reads the inherited url, tag and byte counters at call time. A null error sends a null
     * message.
     */
    public void reportApiError(ParseResult<JSONObject> parseResult, int statusCode, Throwable error, boolean maskPhone, int errorCode) {
        final String url = this.url;
        // maskPhoneNumber returns an empty string when the tag has no phone value it can find.
        final String tag = maskPhone ? maskPhoneNumber(this.tag) : this.tag;
        final long totalBytes = this.totalBytes;
        final long loadedBytes = this.loadedBytes;
        final String errorMessage = error == null ? null : error.getMessage();
        ApiEventReporter.getInstance().reportApiEvent(parseResult, statusCode, url, tag, totalBytes, loadedBytes, errorMessage, errorCode);
    }

    /**
     * The only variant that can mask the phone number; it sends errorCode -1, like
     * reportApiErrorDefault.
     */
    public void reportApiErrorWithRetry(ParseResult<JSONObject> parseResult, int statusCode, Throwable error, boolean maskPhone) {
        reportApiError(parseResult, statusCode, error, maskPhone, -1);
    }

    public void reportApiErrorDefault(ParseResult<JSONObject> parseResult, int statusCode, Throwable error) {
        reportApiError(parseResult, statusCode, error, false, -1);
    }


    public void reportApiErrorWithCode(ParseResult<JSONObject> parseResult, int statusCode, Throwable error, int errorCode) {
        reportApiError(parseResult, statusCode, error, false, errorCode);
    }

    /**
     * Takes the text between the first ":\"" after the first "phoneNumber" and the next quote as
     * the number. For {"phoneNumber":"5551234"} it finds 5551234, and every occurrence of that
     * text is replaced with XXXXXXXXXX.
     */
    private String maskPhoneNumber(String mApiRequest) {
        String modifiedApiReqest = "";
        if (!TextUtils.isEmpty(mApiRequest) && mApiRequest.contains("phoneNumber")) {


            int mPhoneKeyStartIndex = mApiRequest.indexOf("phoneNumber");
            int mActualPhoneNoWithQuotesStartIndex = -1;
            int mActualPhoneNoWithQuotesEndIndex = -1;
            if (mPhoneKeyStartIndex != -1) {
                mActualPhoneNoWithQuotesStartIndex = mApiRequest.indexOf(":\"", mPhoneKeyStartIndex);
                if (mActualPhoneNoWithQuotesStartIndex != -1) {
                    mActualPhoneNoWithQuotesStartIndex += 2;
                    mActualPhoneNoWithQuotesEndIndex = mApiRequest.indexOf("\"", mActualPhoneNoWithQuotesStartIndex);

                    if (mActualPhoneNoWithQuotesEndIndex != -1) {
                        String mActualPhoneNoWithQuotes = mApiRequest.substring(mActualPhoneNoWithQuotesStartIndex, mActualPhoneNoWithQuotesEndIndex);
                        modifiedApiReqest = mApiRequest.replace(mActualPhoneNoWithQuotes, "XXXXXXXXXX");
                        // Only the masked string is logged.
                        Logger.info(LOG_TAG, " modifiedApiReqest :: " + modifiedApiReqest);
                    }
                }

            }

        }
        return modifiedApiReqest;
    }

}
