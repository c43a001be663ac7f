/*
 * Handles the reply to an offer validation request started from the detail activity. On success it
 * queues a non-recurring product for consumption, passes the response and the consume payload to
 * the activity, re-renders and re-enables the claim button. On failure it extracts a message,
 * tracks the failed purchase and shows a toast. On error it tracks, logs and toasts. Every path
 * dismisses dialog 502 and enables the claim button again.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import app.binding.Injector;
import app.ui.common.R;
import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.ConsumableProductManager;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.purchase.ConsumeResult;

import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;

import org.json.JSONObject;

class OfferValidationCallback extends ApiRequestCallback<JSONObject> {
    final OffersAndRewardDetailActivity activity;
    final ConsumeResult helper;

    OfferValidationCallback(OffersAndRewardDetailActivity offersAndRewardDetailActivity, Handler handler, DialogHelper dialogHelper, Activity activity, boolean z, ConsumeResult consumeResult) {
        super(handler, dialogHelper, activity, z);
        this.activity = offersAndRewardDetailActivity;
        this.helper = consumeResult;
    }

    @Override
    protected void onSuccess(int i, ParseResult<JSONObject> parseResult) {
        super.onSuccess(i, parseResult);
        Logger.info(OffersAndRewardDetailActivity.TAG, parseResult.data.toString());
        this.activity.dialogManager.dismissDialog(502);
        reportApiErrorDefault(parseResult, i, null);
        // When the activity's isRecurring flag is false, the product id is queued with
        // ConsumableProductManager and its consume timer is started with 0.
        if (!this.activity.isRecurring) {
            ConsumableProductManager consumableProductManager = Injector.get(ConsumableProductManager.class);
            consumableProductManager.queueProductId(this.activity.productId);
            consumableProductManager.startConsumeTimer(0);
        }
        this.activity.handlePurchaseResponse(parseResult.data, this.helper.getPayload());
        // Rendering follows handlePurchaseResponse, so it sees whatever state that call sets on
        // the activity.
        this.activity.renderOfferDetails();
        sdk.common.ui.util.AppUtils.setViewEnabled(this.activity.claimButton, true);
        this.activity.showHazardOverlayIfNeeded();
    }

    @Override
    protected boolean onFailure(int i, FailureReason failureReason, ParseResult<JSONObject> parseResult) {
        this.activity.dialogManager.dismissDialog(502);
        reportApiErrorDefault(parseResult, i, null);
        // The message comes from error.message when the body has an error key, otherwise from the
        // failure reason's text, otherwise it stays empty; for example, a body
        // {"error":{"message":"Expired"}} gives "Expired", and a null result with a non-empty
        // reason gives the reason's toString.
        String errorMessage = "";
        if (parseResult == null || parseResult.data == null || !parseResult.data.has("error")) {
            if (!(failureReason == null || TextUtils.isEmpty(failureReason.toString()))) {
                errorMessage = failureReason.toString();
            }
        } else errorMessage = parseResult.data.optJSONObject("error").optString("message");
        this.activity.trackPurchaseFailWithStatus(i, errorMessage);
        // Status 410 restarts the campaign refresh timer and shows the extracted message, falling
        // back to the offer-no-longer-available string when it is empty; every other status gets
        // the generic validation-issue toast.
        if (i == 410) {
            this.activity.campaignRepository.restartRefreshTimer();
            if (TextUtils.isEmpty(errorMessage)) {
                AppUtils.showToastResource(R.string.offer_no_longer_available, Toast.LENGTH_SHORT, false);
            } else {
                AppUtils.showToast(errorMessage, Toast.LENGTH_SHORT, false);
            }
        } else {
            AppUtils.showToastResource(R.string.other_issue_in_validating_offer, Toast.LENGTH_SHORT, false);
        }
        if (parseResult != null) {
            // String.valueOf prints "null" when the result exists but holds no data.
            Logger.error(OffersAndRewardDetailActivity.TAG, "response: " + String.valueOf(parseResult.data));
        } else {
            Logger.error(OffersAndRewardDetailActivity.TAG, "********response is null **********");
        }
        sdk.common.ui.util.AppUtils.setViewEnabled(this.activity.claimButton, true);
        // The value from the superclass's onFailure is returned unchanged.
        return super.onFailure(i, failureReason, parseResult);
    }

    @Override
    protected boolean onError(int i, Exception exception) {
        // Same cleanup as a failure, but there is no response to read, so a fixed message is
        // tracked and the exception itself is logged.
        this.activity.dialogManager.dismissDialog(502);
        reportApiErrorDefault(null, i, exception);
        this.activity.trackPurchaseFailWithStatus(i, "internel client onError method");
        Logger.logException(exception);
        Logger.error(OffersAndRewardDetailActivity.TAG, "statusCode: " + i);
        // Unlike the failure path, this toast is built with Toast.makeText directly on the
        // activity.
        Toast.makeText(this.activity, AppUtils.getStringResource(R.string.other_issue_in_validating_offer), Toast.LENGTH_SHORT).show();
        sdk.common.ui.util.AppUtils.setViewEnabled(this.activity.claimButton, true);
        return super.onError(i, exception);
    }
}
