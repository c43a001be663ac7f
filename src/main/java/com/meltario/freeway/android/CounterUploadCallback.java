/*
 * Handles the server's reply to the counter upload posted by CounterEarningUploader, writing
 * directly into that uploader's fields. On success with data, it stores the server balance if
 * present, zeroes the in-process byte count, adds the rate to the local balance, sends a
 * credits-earned event and notifies the listener. Failure and error only report and log, so the
 * in-process bytes stay stored and go out again with the next upload. Every path clears
 * uploadInProgress so the next trigger can post.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import com.meltario.freeway.android.common.AttributionSource;

import org.json.JSONObject;

class CounterUploadCallback extends ApiRequestCallback<JSONObject> {

    final String amountText;
    final double rate;
    final CounterEarningUploader owner;

    CounterUploadCallback(CounterEarningUploader owner, Handler completionTriggerHandler, DialogHelper helper, Activity activity, boolean showTimeoutDialog, double rate, String amountText) {
        super(completionTriggerHandler, helper, activity, showTimeoutDialog);
        this.owner = owner;
        this.rate = rate;
        this.amountText = amountText;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
        super.onSuccess(statusCode, result);
        Logger.info(CounterEarningUploader.TAG, " On Success");
        reportApiErrorDefault(result, statusCode, null);
        if (result != null && result.data != null) {
            final String balance = result.data.optString("balance");
            Logger.info(CounterEarningUploader.TAG, "balance from server response: " + balance);
            // optString returns an empty string for a missing key, so the balance is stored only
            // when the key is really present.
            if (result.data.has("balance")) {
                owner.preferenceStore.storeString(PreferenceHelper.PrefKey.BALANCE, balance, true);
            }
            // Zeroing here, and only on success with data, is what makes a failed upload resend
            // its bytes next time.
            owner.preferenceStore.setLong(PreferenceHelper.PrefKey.EARNED_BYTES_UPLOAD_IN_PROCCESS, 0, true);
            // The balance is updated before the event is sent, so the event's totalAmount already
            // includes this credit.
            owner.addToBalance(rate);
            owner.sendCreditsEarnedEvent(amountText);
            if (owner.listener != null) {
                owner.listener.onEvent(AttributionSource.RUNNING_COUNTER);
            }
        }
        // The flag is cleared even when the result or its data is null; in that case the
        // in-process bytes are kept.
        owner.uploadInProgress = false;
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> result) {
        // The flag is cleared before calling the base class, so a new upload can start whatever
        // the base class does next.
        owner.uploadInProgress = false;
        reportApiErrorDefault(result, statusCode, null);
        Logger.info(CounterEarningUploader.TAG, " On Fail");
        return super.onFailure(statusCode, reason, result);
    }

    @Override
    protected boolean onError(int statusCode, Exception ex) {
        owner.uploadInProgress = false;
        reportApiErrorDefault(null, statusCode, ex);
        Logger.info(CounterEarningUploader.TAG, " onError: statusCode=" + statusCode);
        Logger.logException(ex);
        return super.onError(statusCode, ex);
    }
}
