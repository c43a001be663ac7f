package com.meltario.freeway.android.billing;

import android.app.Activity;
import android.os.Handler;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.DialogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

/**
 * Handles the answer to verifySubscriptions for the purchase ids sent. The upload is over whatever
 * the outcome; while the user still waits on a campaign, another attempt is scheduled.
 */
class SubscriptionVerifyCallback extends ApiRequestCallback<JSONObject> {

    final OperatorBillingHelper owner;
    final JSONArray ids;

    SubscriptionVerifyCallback(OperatorBillingHelper owner, Handler handler, DialogHelper dialog, Activity activity,
                               boolean dialogShown, JSONArray ids) {
        super(handler, dialog, activity, dialogShown);
        this.owner = owner;
        this.ids = ids;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> resp) {
        super.onSuccess(statusCode, resp);
        this.reportApiErrorDefault(resp, statusCode, (Exception) null);
        owner.processVerificationResponse(resp != null ? resp.data : null, ids);
        finishUpload();
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> resp) {
        this.reportApiErrorDefault(resp, statusCode, (Exception) null);
        Logger.info(OperatorBillingHelper.TAG, "verify subscription failed: " + statusCode);
        finishUpload();
        return super.onFailure(statusCode, reason, resp);
    }

    @Override
    protected boolean onError(int statusCode, Exception e) {
        this.reportApiErrorDefault((ParseResult<JSONObject>) null, statusCode, e);
        Logger.logException(e);
        finishUpload();
        return super.onError(statusCode, e);
    }

    private void finishUpload() {
        owner.uploadInProgress = false;
        if (owner.pendingCampaignId > 0) {
            owner.scheduleRetry();
        }
    }
}
