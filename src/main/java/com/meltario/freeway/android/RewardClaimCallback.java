/*
 * Handles the claim-reward API response for a request started by RewardClaimHelper.doClaim. Every
 * outcome dismisses progress dialog 502, which doClaim showed, reports API errors, and notifies
 * the helper's claim listeners with the campaign id, claim id, type and auto-claim flag. On
 * success the body goes to handleClaimResponse before listeners are told, so they see the pending
 * campaign already updated. Failure and error both show a toast and notify failure before
 * delegating to the superclass.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;
import app.resources.ResourceIds;

import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.ui.BaseActivity;

import org.json.JSONObject;

class RewardClaimCallback extends ApiRequestCallback<JSONObject> {

    final BaseActivity activity;
    /**
     * This is the manager whose dialog 502 gets dismissed. It is passed apart from the dialog host
     * given to the superclass, although doClaim passes the same object for both.
     */
    final DialogHelper dialogManager;
    final int claimId;
    final boolean isAutoClaim;
    final int campaignId;
    final OfferType campaignType;
    final RewardClaimHelper claimHelper;

    RewardClaimCallback(RewardClaimHelper claimHelper, Handler handler, DialogHelper dialogHost,
            Activity activityTyped, boolean showMessage, DialogHelper dialogHostImage,
            int campaignIdForClaim, int claimIdForClaim, OfferType campaignTypeSent, boolean autoClaim,
            BaseActivity currentActivity) {
        super(handler, dialogHost, activityTyped, showMessage);
        this.claimHelper = claimHelper;
        this.dialogManager = dialogHostImage;
        this.campaignId = campaignIdForClaim;
        this.claimId = claimIdForClaim;
        this.campaignType = campaignTypeSent;
        this.isAutoClaim = autoClaim;
        this.activity = currentActivity;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> response) {
        super.onSuccess(statusCode, response);
        Logger.info(RewardClaimHelper.TAG, response.data.toString());

        // Passing null as the exception reports the response itself rather than a thrown error.
        reportApiErrorDefault(response, statusCode, null);

        dialogManager.dismissDialog(502);
        claimHelper.handleClaimResponse(response.data);
        claimHelper.notifyListeners(true, campaignId, claimId, campaignType, isAutoClaim);
    }

    @Override
    protected boolean onFailure(int statusCode, FailureReason reason, ParseResult<JSONObject> response) {
        dialogManager.dismissDialog(502);
        reportApiErrorDefault(response, statusCode, null);

        String errorMsg = "";

        // The server's message is taken from error.message when the response carries an "error"
        // key, and otherwise stays empty.
        if (response != null && response.data != null && response.data.has("error")) {
            errorMsg = response.data.optJSONObject("error").optString("message");
        }

        // Status 410 restarts the catalog refresh timer and shows the server's message, or the
        // default "no longer available" text when that message is empty. Every other failure
        // status shows the generic validation toast.
        if (statusCode == 410) {
            claimHelper.offerRepository.restartRefreshTimer();

            if (TextUtils.isEmpty(errorMsg)) {
                AppUtils.showToastResource(ResourceIds.offer_no_longer_available, Toast.LENGTH_SHORT, false);
            } else {
                AppUtils.showToast(errorMsg, Toast.LENGTH_SHORT, false);
            }
        } else {
            AppUtils.showToastResource(ResourceIds.other_issue_in_validating_offer, Toast.LENGTH_SHORT, false);
        }

        if (response != null) {
            Logger.error(RewardClaimHelper.TAG, "response: " + String.valueOf(response.data));
        } else {
            Logger.error(RewardClaimHelper.TAG, "********response is null **********");
        }

        claimHelper.notifyListeners(false, campaignId, claimId, campaignType, isAutoClaim);
        return super.onFailure(statusCode, reason, response);
    }

    @Override
    protected boolean onError(int statusCode, Exception error) {
        dialogManager.dismissDialog(502);

        reportApiErrorDefault(null, statusCode, error);
        Logger.logException(error);
        Logger.error(RewardClaimHelper.TAG, "statusCode: " + statusCode);
        // Unlike the failure path, this toast is built directly from the stored activity rather
        // than through AppUtils.
        Toast.makeText(activity, AppUtils.getStringResource(ResourceIds.other_issue_in_validating_offer),
                Toast.LENGTH_SHORT).show();
        claimHelper.notifyListeners(false, campaignId, claimId, campaignType, isAutoClaim);
        return super.onError(statusCode, error);
    }

}
