/*
 * Handles the result of an offer request sent from the detail activity and updates that activity.
 * Success runs the base handling, reports, dismisses the loading dialog (id 502) and passes the
 * JSON body to handleClaimResponse. Failure and error dismiss the dialog, report, and show a
 * toast. All three paths end by re-enabling the claim button and then return the base class
 * result.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.DialogHelper;

import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;
import app.resources.ResourceIds;

import org.json.JSONObject;

class OfferValidationCallback2 extends ApiRequestCallback<JSONObject> {

    /**
     * Kept for its fields and methods. The activity1 argument goes only to the base class.
     */
    final OffersAndRewardDetailActivity activity;

    OfferValidationCallback2(OffersAndRewardDetailActivity activity, Handler handler, DialogHelper dialogManager, Activity activity1, boolean scheduleRetry) {
        super(handler, dialogManager, activity1, scheduleRetry);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> response) {
        // Base handling runs before the dialog is dismissed and the activity is updated.
        super.onSuccess(statusCode, response);
        Logger.info(OffersAndRewardDetailActivity.TAG, response.data.toString());
        reportApiErrorDefault(response, statusCode, null);
        activity.dialogManager.dismissDialog(502);
        activity.handleClaimResponse(response.data);
        sdk.common.ui.util.AppUtils.setViewEnabled(activity.claimButton, true);
    }

    @Override
    protected boolean onFailure(int statusCode, FailureReason reason,
                                ParseResult<JSONObject> response) {
        activity.dialogManager.dismissDialog(502);
        reportApiErrorDefault(response, statusCode, null);
        String message = "";
        // Takes error.message from the body when an "error" key exists; otherwise the message
        // stays empty.
        if(response != null && response.data != null && response.data.has("error")){
            message = response.data.optJSONObject("error").optString("message");
        }
        if (statusCode == 410) {
            /*
             * Offer no longer available, so restart the catalog refresh.
             */
            activity.campaignRepository.restartRefreshTimer();

            // A non-empty server message is shown in place of the generic resource text.
            if (TextUtils.isEmpty(message)) {
                AppUtils.showToastResource(
                        ResourceIds.offer_no_longer_available,
                        Toast.LENGTH_SHORT, false);
            } else {
                AppUtils.showToast(message, Toast.LENGTH_SHORT, false);
            }

        } else {
            /*
             * Any other failure status.
             */
            AppUtils.showToastResource(
                    ResourceIds.other_issue_in_validating_offer,
                    Toast.LENGTH_SHORT, false);
        }
        // Logs the body when a response exists, and a fixed marker otherwise.
        if (response != null) {
            Logger.error(OffersAndRewardDetailActivity.TAG, "response: " + response.data);
        } else {
            Logger.error(OffersAndRewardDetailActivity.TAG,
                    "********response is null **********");
        }
        sdk.common.ui.util.AppUtils.setViewEnabled(activity.claimButton, true);
        // The base class's return value is passed on unchanged.
        return super.onFailure(statusCode, reason, response);
    }

    @Override
    protected boolean onError(int statusCode, Exception e) {
        activity.dialogManager.dismissDialog(502);
        // No response exists on this path, so null is reported together with the exception.
        reportApiErrorDefault(null, statusCode, e);
        Logger.logException(e);
        Logger.error(OffersAndRewardDetailActivity.TAG, "statusCode: " + statusCode);
        Toast.makeText(activity,
                AppUtils.getStringResource(ResourceIds.other_issue_in_validating_offer),
                Toast.LENGTH_SHORT).show();
        sdk.common.ui.util.AppUtils.setViewEnabled(activity.claimButton, true);
        return super.onError(statusCode, e);
    }
}
