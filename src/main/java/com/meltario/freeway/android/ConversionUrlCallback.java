/*
 * Handles the server's reply to one package's reward conversion request. On success it starts
 * reward-status polling, hands the reward to the tracker's listener and marks it completed. On
 * failure or error it clears the tracker's in-process flag, so a later sample can send the
 * conversion again. Each path also defers to the base callback, first on success and last
 * otherwise.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import app.binding.Injector;
import app.core.util.Logger;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

import org.json.JSONException;
import org.json.JSONObject;

 class ConversionUrlCallback extends ApiRequestCallback<JSONObject> {

    final String packageName;
    final RewardTracker tracker;
    /**
     * Passed through unchanged to the listener as its sponsored argument.
     */
    final boolean sponsored;

    ConversionUrlCallback(RewardTracker tracker, Handler handler, DialogHelper dialogHelper,
                          Activity activity, boolean notifyInvalidAuth, String packageName, boolean sponsored) {
        super(handler, dialogHelper, activity, notifyInvalidAuth);
        this.tracker = tracker;
        this.packageName = packageName;
        this.sponsored = sponsored;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> entity) {
        super.onSuccess(statusCode, entity);
        Injector.get(RewardStatusManager.class).startPolling();
        Logger.info(RewardTracker.logTag, "sentConversionUrlToServer: On Success: " + statusCode);
        // The reward is read before markCompleted zeroes its counters, so the listener sees the
        // consumed totals.
        RewardTracker.RewardInfo info = tracker.getReward(packageName);
        if (tracker.listener != null) tracker.listener.onReward(info, sponsored);
        try {
            // A JSON error here leaves the reward uncompleted even though the listener was already
            // told.
            tracker.markCompleted(packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> result) {
        tracker.resetConversionState(packageName);
        Logger.info(RewardTracker.logTag, "sentConversionUrlToServer: On Fail");
        return super.onFailure(statusCode, reason, result);
    }

    @Override
    protected boolean onError(int statusCode, Exception e) {
        Logger.info(RewardTracker.logTag, "sentConversionUrlToServer onError: statusCode=" + statusCode);
        tracker.resetConversionState(packageName);
        Logger.logException(e);
        return super.onError(statusCode, e);

    }
}
