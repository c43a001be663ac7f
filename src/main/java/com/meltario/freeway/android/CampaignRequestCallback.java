/*
 * Handles the server's answer to a campaign completion request. Each outcome clears the campaign's
 * state in OfferCompletionTracker, adds or removes the failed-campaign entry, and reports through
 * trackCompletion with the start time given at construction. Success with status 1 marks the
 * campaign completed and status 0 counts as resolved. Any other status, a failure or an error
 * counts the campaign as failed.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import com.meltario.freeway.android.OfferCompletionTracker.FailedCampaign;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;

import org.json.JSONObject;

class CampaignRequestCallback extends ApiRequestCallback<JSONObject> {

    /**
     * Passed on to removeFailedCampaign and addFailedCampaign in every outcome.
     */
    final boolean notifyUser;
    /**
     * Passed unchanged to every trackCompletion call.
     */
    final long    startTime;
    final OfferCompletionTracker  campaignManager;
    final Campaign      campaign;
    final FailedCampaign   requestType;

    CampaignRequestCallback(OfferCompletionTracker campaignMgr, Handler handler, DialogHelper helper,
                            Activity activity, boolean reportErrors, Campaign campaign,
                            FailedCampaign type, boolean promptUser, long start) {
        super(handler, helper, activity, reportErrors);
        this.campaignManager = campaignMgr;
        this.campaign = campaign;
        this.requestType = type;
        this.notifyUser = promptUser;
        this.startTime = start;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> parseResult) {
        super.onSuccess(statusCode, parseResult);
        reportApiErrorDefault(parseResult, statusCode, null);

        Logger.info(OfferCompletionTracker.TAG, "On Success: " + statusCode
                + ", campaign: " + campaign.getId());
        // trackCompletion receives -1 when no parsed body exists. optInt yields 0 when "status" is
        // absent, so a body without that field takes the status-0 branch.
        int status = -1;
        String serverTime = null, completedOn = null;
        // Without a body, neither clearState nor any failed-campaign update runs; only
        // trackCompletion is called.
        if (parseResult != null && parseResult.data != null) {
            status = parseResult.data.optInt("status");
            serverTime = parseResult.data.optString("serverTime");
            campaignManager.clearState(campaign);

            // Example: a body with status 1 stores completedOn, sets completed and removes the
            // failed entry. A body with status 2 falls to the last branch and adds the entry.
            if (status == 1) {
                completedOn = parseResult.data.optString("completedOn");
                campaign.setCompletedOn(completedOn);
                campaign.setCompleted(true);
                campaignManager.removeFailedCampaign(requestType, notifyUser);
            } else if (status == 0) {
                Logger.info(OfferCompletionTracker.TAG, "On Success: " + " This shouldn't happen. status: " + status + ", campaign  id: " + campaign.getId());
                campaignManager.removeFailedCampaign(requestType, notifyUser);
            } else {
                Logger.info(OfferCompletionTracker.TAG, "On Success: " + " status: " + status + ", campaign  id: " + campaign.getId());
                campaignManager.addFailedCampaign(requestType, notifyUser);
            }
        }
        // Runs for every success, always with a null error message.
        campaignManager.trackCompletion(campaign, statusCode, status, serverTime, null, startTime);
    }

    @Override
    protected boolean onFailure(int statusCode, FailureReason reason, ParseResult<JSONObject> parseResult) {
        Logger.info(OfferCompletionTracker.TAG, "On Fail, campaign: " + campaign.getId());

        reportApiErrorDefault(parseResult, statusCode, null);
        // Stays -1 on failure because the body's status field is not read here.
        int status = -1;
        String serverTime = null, errMsg = null;

        // Unlike onSuccess, state is cleared and the campaign counted as failed whether or not a
        // body was parsed.
        campaignManager.clearState(campaign);
        campaignManager.addFailedCampaign(requestType, notifyUser);

        if (parseResult != null && parseResult.data != null) {
            serverTime = parseResult.data.optString("serverTime");
            // optString gives an empty string for a missing "message". errMsg stays null only when
            // "error" is absent or is not an object.
            if (parseResult.data.has("error")) {
                JSONObject error = parseResult.data.optJSONObject("error");
                if (error != null) {
                    errMsg = error.optString("message");
                }
            }
        }
        campaignManager.trackCompletion(campaign, statusCode, status, serverTime, errMsg, startTime);
        // Tracking happens before the superclass handler runs, and that handler's boolean becomes
        // the result.
        return super.onFailure(statusCode, reason, parseResult);
    }

    @Override
    protected boolean onError(int statusCode, Exception exception) {
        Logger.info(OfferCompletionTracker.TAG, "onError: statusCode=" + statusCode + ", campaign: " + campaign.getId());
        Logger.logException(exception);

        reportApiErrorDefault(null, statusCode, exception);

        campaignManager.clearState(campaign);
        campaignManager.addFailedCampaign(requestType, notifyUser);
        // Handles a null exception. Status -1 and a null serverTime are reported because no body
        // exists on this path.
        String errMsg = exception == null ? null : exception.getMessage();
        campaignManager.trackCompletion(campaign, statusCode, -1, null, errMsg, startTime);
        return super.onError(statusCode, exception);
    }
}
