/*
 * Handles the server's reply to one campaign's conversion request and reports the outcome to the
 * SponsorRewardCompletionTracker that created it. Every outcome first removes the campaign from
 * the tracker's in-progress entries. On success the retry entry is also cleared from the failed
 * campaigns and the completion listener is told. On failure or error the entry goes to
 * handleFailedCampaign with the same forceSend flag.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import com.meltario.freeway.android.endpoints.CatalogData;

import org.json.JSONObject;

class ConversionUrlCallback2 extends ApiRequestCallback<JSONObject> {

    final String packageName;
    final CatalogData.Campaign campaign;
    final SponsorRewardCompletionTracker.RetryEntry conversionCallback;
    final boolean forceSend;
    final SponsorRewardCompletionTracker owner;

    ConversionUrlCallback2(SponsorRewardCompletionTracker thiss, Handler handler, DialogHelper dialogHelper, Activity activity, boolean isBlocking,
                           String packageName, CatalogData.Campaign campaign,
                           SponsorRewardCompletionTracker.RetryEntry callback, boolean forceSend) {

        super(handler, dialogHelper, activity, isBlocking);
        this.owner = thiss;
        this.packageName = packageName;
        this.campaign = campaign;
        conversionCallback = callback;
        this.forceSend = forceSend;
    }

    @Override
    protected void onSuccess(int errorInfo, ParseResult<JSONObject> data) {

        // The base class handling and the error report run before the tracker is updated, so they
        // see the response before any tracker state changes.
        super.onSuccess(errorInfo, data);
        reportApiErrorDefault(data, errorInfo, null);

        Logger.info(SponsorRewardCompletionTracker.TAG, "sentConversionUrlToServer: On Success: " + errorInfo + ", packageName: " + packageName + ", campaign: " + campaign.getId());

        //remove from the pending entry pool.
        owner.removeInProgress(campaign);
        //clear from failed campaigns.
        owner.removeFailedCampaign(conversionCallback, forceSend);

        //notify listeners
        if (owner.completionListener != null) {
            owner.completionListener.onCampaignCompleted(campaign);
        }

    }

    @Override
    protected boolean onFailure(int errorInfo, ResponseHandler.FailureReason failureReason, ParseResult<JSONObject> data) {

        Logger.info(SponsorRewardCompletionTracker.TAG, "sentConversionUrlToServer: On Fail, packageName: " + packageName + ", campaign: " + campaign.getId());
        reportApiErrorDefault(data, errorInfo, null);
        // Done in both failure paths so a failed campaign does not stay marked as in progress
        // while it waits for a retry.
        owner.removeInProgress(campaign);
        owner.handleFailedCampaign(conversionCallback, forceSend);
        // Whatever the base class returns is passed back to the caller unchanged; this class only
        // adds the tracker updates.
        return super.onFailure(errorInfo, failureReason, data);
    }

    @Override
    protected boolean onError(int errorInfo, Exception ex) {

        Logger.info(SponsorRewardCompletionTracker.TAG, "sentConversionUrlToServer onError: statusCode=" + errorInfo + ", packageName: " + packageName + ", campaign: " + campaign.getId());
        Logger.logException(ex);
        // There is no parsed response when an exception occurs, so null data is reported together
        // with the exception.
        reportApiErrorDefault(null, errorInfo, ex);
        owner.removeInProgress(campaign);
        owner.handleFailedCampaign(conversionCallback, forceSend);
        return super.onError(errorInfo, ex);
    }

}
