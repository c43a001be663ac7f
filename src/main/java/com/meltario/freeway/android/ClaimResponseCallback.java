/*
 * Handles the server's answer to an offer claim for ClaimManager. On success it works out when the
 * claimed campaign ends, marks it completed in the purchase service and publishes a CLAIM_SUCCESS
 * result. On failure or error it publishes CLAIM_FAIL or CLAIM_ERROR and shows a toast. Each path
 * pushes its ClaimResult into the owner's statusSubject, so observers of that subject learn the
 * outcome. offerId and offer are fixed at construction and tag every result.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;
import app.resources.ResourceIds;
import com.meltario.freeway.android.common.ApplicationRater;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.endpoints.CatalogData;

import org.json.JSONObject;

class ClaimResponseCallback extends ApiRequestCallback<JSONObject> {
    /**
     * ClaimManager whose purchaseService, statusSubject and context the handlers below use.
     */
    final ClaimManager owner;

    final int offerId;

    final ClaimManager.OfferCategory offer ;

    ClaimResponseCallback(ClaimManager parent, Handler handler, DialogHelper dialogHelper, Activity parentActivity, boolean require, int offerId, ClaimManager.OfferCategory offer) {
        super(handler, dialogHelper, parentActivity, require);
        this.owner = parent;
        this.offerId=offerId;
        this.offer= offer;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
        super.onSuccess(statusCode, result);
        reportApiErrorDefault(result, statusCode, null);
        String claimedOn = null;
        // Both start at -1, meaning unknown; expiresAfter stays -1 unless the response holds a
        // non-negative value.
        int claimId = -1;
        long expiresAfter = -1;
        CatalogData.Campaign campaign = null;
        if (result != null && result.data != null) {
            claimedOn = result.data.optString("claimedOn");
            claimId = result.data.optInt("claimId");
            // The value is multiplied by 1000 before it is compared with the campaign duration, so
            // 3600 becomes 3600000.
            if (result.data.has("expiresAfter") && result.data.optLong("expiresAfter") > -1) {
                expiresAfter = result.data.optLong("expiresAfter");
                expiresAfter = expiresAfter * 1000;
            }
        }
        // A missing or empty claimedOn falls back to the current time, in the same pattern that is
        // parsed below, so the end-time step and markCampaignCompleted still get a timestamp.
        if (TextUtils.isEmpty(claimedOn)) {
            claimedOn = DateTimeUtils.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false, true);
        }
        // A null campaign means the offer is not in the current catalog; that also decides between
        // notifyAvailable and restartRefreshTimer at the end.
        campaign = this.owner.purchaseService.findCampaign(this.offerId, false, false);

        if (campaign != null) {
            long durationInMillis = campaign.getDuration();
            long duration;
            // The shorter of the two known limits wins, and -1 on either side means unknown:
            // duration 7200000 with expiresAfter 3600000 gives 3600000, while both at -1 give -1.
            if (durationInMillis > -1 && expiresAfter > -1) {
                duration = durationInMillis < expiresAfter ? durationInMillis : expiresAfter;
            } else if (durationInMillis > -1) {
                duration = durationInMillis;
            } else if (expiresAfter > -1) {
                duration = expiresAfter;
            } else {
                duration = -1;
            }

            if (!TextUtils.isEmpty(claimedOn)) {
                long claimedOnInMillis = DateTimeUtils.parseTimeToMillis(claimedOn, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
                // End = claim time + duration, stored both as millis and as formatted text; with
                // no known duration the end is cleared to null and -1.
                if (duration > -1) {
                    claimedOnInMillis = claimedOnInMillis + duration;
                    campaign.setEndMillis(claimedOnInMillis);
                    campaign.setEndTime(DateTimeUtils.getTimeFromMillis(claimedOnInMillis, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false, true));
                } else {
                    campaign.setEndTime(null);
                    campaign.setEndMillis(-1);
                }
            }
        }
        // Runs whether or not the campaign was found. claimId is -1 only when the response had no
        // data; optInt gives 0 when data is present but lacks the key.
        this.owner.purchaseService.markCampaignCompleted(this.offerId, claimId, claimedOn);
        ClaimManager.ClaimResult claimResult = new ClaimManager.ClaimResult(ClaimManager.ClaimStatus.CLAIM_SUCCESS, this.offer, this.offerId);
        claimResult.setAttempt(claimId);

        // Published after markCampaignCompleted, so observers see the campaign already marked
        // completed.
        this.owner.statusSubject.set(claimResult);
        ApplicationRater.promptIfEligible();
        // Staging builds also show and log a success message formatted with offerId.
        if (EnvironmentManager.isStaging()) {
            String message = String.format(this.owner.context.getResources().getString(ResourceIds.text_debug_success_for_claim), this.offerId);
            AppUtils.showToast(message, Toast.LENGTH_SHORT, true);
            Logger.info(ClaimManager.logTag, message);
        }
        // A campaign missing from the catalog restarts the catalog refresh timer instead of
        // calling notifyAvailable.
        if (campaign != null) {
            this.owner.purchaseService.notifyAvailable();
        } else {
            Logger.info(ClaimManager.logTag, "offer is not available in current catalog. So scheduling immediate call to catalog api");
            this.owner.purchaseService.restartRefreshTimer();
        }
    }

    @Override
    protected boolean onFailure(int statusCode, FailureReason reason, ParseResult<JSONObject> result) {
        reportApiErrorDefault(result, statusCode, null);
        ClaimManager.ClaimResult claimResult = new ClaimManager.ClaimResult(ClaimManager.ClaimStatus.CLAIM_FAIL, this.offer, this.offerId);
        this.owner.statusSubject.set(claimResult);
        String message = "";
        // The server's error.message is read here but shown only for status 410; other statuses
        // get a generic resource string.
        if (result != null && result.data != null && result.data.has("error")) {
            JSONObject jsonError = result.data.optJSONObject("error");
            if (jsonError != null)
                message = jsonError.optString("message");
        }
        // A 410 also restarts the catalog refresh timer; with no server message the
        // offer_no_longer_available text is shown.
        if ((statusCode == 410)) {
            this.owner.purchaseService.restartRefreshTimer();
            if (TextUtils.isEmpty(message))
                AppUtils.showToastResource(ResourceIds.offer_no_longer_available, Toast.LENGTH_SHORT, false);
            else
                AppUtils.showToast(message, Toast.LENGTH_SHORT, false);
        } else {
            AppUtils.showToastResource(ResourceIds.other_issue_in_validating_offer, Toast.LENGTH_SHORT, false);
        }
        if (result != null) {
            Logger.error(ClaimManager.logTag, "response: " + result.data);
        } else {
            Logger.error(ClaimManager.logTag, "********response is null **********");
        }

        return super.onFailure(statusCode, reason, result);
    }

    @Override
    protected boolean onError(int statusCode, Exception e) {
        // CLAIM_ERROR is published before anything is reported or logged.
        ClaimManager.ClaimResult claimResult = new ClaimManager.ClaimResult(ClaimManager.ClaimStatus.CLAIM_ERROR, this.offer, this.offerId);
        this.owner.statusSubject.set(claimResult);
        reportApiErrorDefault(null, statusCode, e);
        Logger.logException(e);
        Logger.error(ClaimManager.logTag, "statusCode: " + statusCode);
        AppUtils.showToastResource(ResourceIds.other_issue_in_validating_offer, Toast.LENGTH_SHORT, false);
        return super.onError(statusCode, e);
    }
}
