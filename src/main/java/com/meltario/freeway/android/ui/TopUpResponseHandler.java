/*
 * Receives the JSON reply to a top-up submission and updates TopUpActivity's shared fields,
 * preferences and views from it. A successful reply with a topupId saves the pending top-up under
 * preference keys, starts the status tracker, adds a pending TOPUPS campaign to the top-up manager
 * and refreshes the screen. A successful reply without a topupId only releases the submit
 * controls. The failure and error paths close dialog 502 and log an unsuccessful TOPUP_ATTEMPT
 * event, then return the base class result. Every return path re-enables submitButton and clears
 * submitting, both of which TopUpClickListener sets before calling submitTopUp.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.PendingIdTracker;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.NumberUtils;
import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.endpoints.CatalogData;

import app.binding.Injector;
import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;
import app.resources.ResourceIds;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles the response of a top-up submission request.
 *
 * - onSuccess(): Dismisses the dialog and, when the response carries a
 *   topup ID, stores the pending top-up details (ID, balance, optional PIN
 *   and instructions, amounts) in preferences, records a pending Campaign
 *   entry and refreshes the screen.
 *
 * - onFailure(): Dismisses the dialog, tracks the failed attempt and shows
 *   the error message returned by the API, if any.
 *
 * - onError(): Dismisses the dialog and tracks the failed attempt.
 *
 * In every case the submit button is enabled again.
 */
class TopUpResponseHandler extends ApiRequestCallback<JSONObject> {

    /**
     * Activity whose fields and views every callback reads and writes; the handler keeps no state
     * of its own.
     */
    final TopUpActivity topUpActivity;

    TopUpResponseHandler(TopUpActivity topUpActivity, Handler handler,
                          DialogHelper dialogManager, Activity activity,
                          boolean force) {
        // The handler, dialog helper, activity and force flag go straight to the
        // ApiRequestCallback base class.
        super(handler, dialogManager, activity, force);
        this.topUpActivity = topUpActivity;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> parseResult) {
        super.onSuccess(statusCode, parseResult);
        reportApiErrorDefault(parseResult, statusCode, null);
        topUpActivity.dialogManager.dismissDialog(502);
        // This runs before the topupId check, so a reply without a topupId records 0 here, because
        // optInt returns 0 for a missing key.
        Injector.get(PendingIdTracker.class).addId(false, parseResult.data.optInt("topupId"));
        // The submit button is re-enabled and submitting cleared before returning here.
        if (!parseResult.data.has("topupId")) {
            sdk.common.ui.util.AppUtils.setViewEnabled(topUpActivity.submitButton, true);
            topUpActivity.submitting = false;
            return;
        }
        // While this key holds a value above zero, TopUpClickListener refuses new submissions; its
        // finish_btn branch resets this key and PENDING_TOPUP_ID_FOR_EVENT to 0.
        topUpActivity.featureFlags.setInt(
                PreferenceHelper.PrefKey.PENDING_TOPUP_ID,
                parseResult.data.optInt("topupId"),
                true);
        topUpActivity.featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID_FOR_EVENT,
                parseResult.data.optInt("topupId"), true);
        Logger.info(TopUpActivity.TAG, "Topup Id GetTopup"
                + topUpActivity.featureFlags.getInt(
                PreferenceHelper.PrefKey.PENDING_TOPUP_ID, true));

        // A "balance" in the reply is stored before updateTotalBalance, which runs next.
        if (parseResult.data.has("balance")) {
            topUpActivity.featureFlags.storeString(PreferenceHelper.PrefKey.BALANCE,
                    parseResult.data.optString("balance").toString(), true);
        }
        topUpActivity.updateTotalBalance();
        // TOPUP_ATTEMPT is tracked with the first flag true on success and false on failure or
        // error.
        Map<String, Object> analyticsData = topUpActivity.buildAnalyticsParams(true, true);
        topUpActivity.eventTracker.trackEvent(MetricsTracker.EventType.TOPUP_ATTEMPT,
                analyticsData);

        // A reply that carries a pin stores both the code and its instructions.
        if (parseResult.data.has("pin")) {
            topUpActivity.featureFlags.storeString(PreferenceHelper.PrefKey.TOPUP_PIN_CODE,
                    parseResult.data.optString("pin"), true);
            topUpActivity.featureFlags.storeString(
                    PreferenceHelper.PrefKey.PIN_BASED_TOPUP_INSTRUCTION,
                    parseResult.data.optString("instructions"), true);
        } else {
            // Without a pin, only the code is cleared; earlier instruction text stays until
            // finish_btn clears it.
            topUpActivity.featureFlags.storeString(PreferenceHelper.PrefKey.TOPUP_PIN_CODE, null, true);
        }

        // TopUpClickListener only submits when selectedValue is non-empty.
        topUpActivity.featureFlags.setDouble(
                PreferenceHelper.PrefKey.PENDING_TOPUP_AMOUNT,
                Double.parseDouble(topUpActivity.selectedValue),
                true);
        topUpActivity.featureFlags.storeString(
                PreferenceHelper.PrefKey.PENDING_TOPUP_DATA_AMOUNT,
                topUpActivity.selectedDataText,
                true);
        // Polling begins only after the pending ID, balance, PIN and amounts have been saved.
        topUpActivity.statusTracker.startPolling();

        CatalogData.Campaign campaign = new CatalogData.Campaign();
        campaign.setId(parseResult.data.optInt("topupId"));
        campaign.setTypeAlt(OfferType.TOPUPS);
        campaign.setRewardedOnText(parseResult.data.optString("redeemedOn"));
        // The pattern reads ISO-8601 text with milliseconds and a literal Z suffix.
        campaign.setTopupTime(DateTimeUtils.parseTimeToMillis(
                campaign.getTopupDate(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                true));
        campaign.setPending(true);
        // A non-empty selectedDenomination marks a data top-up, which gets claim ID 1; any other
        // top-up gets 0.
        boolean isDataTopup = !TextUtils.isEmpty(topUpActivity.selectedDenomination);
        campaign.setClaimId(isDataTopup ? 1 : 0);
        if (isDataTopup) {
            double dataRate = NumberUtils.toDouble(
                    topUpActivity.featureFlags.getStringValue(PreferenceHelper.PrefKey.DATA_RATE, true));
            double mbValue = AppUtils.bytesToMb(topUpActivity.selectedDataBytes);
            // Data top-ups are priced from size and rate: if bytesToMb gives 500 and DATA_RATE is
            // 0.02, the price is 10.0.
            campaign.setPrice(mbValue * dataRate);
        } else {
            // Other top-ups use the selected amount itself, so "50" gives a price of 50.0.
            campaign.setPrice(Double.parseDouble(topUpActivity.selectedValue));
        }
        Logger.info(TopUpActivity.TAG, "TOPUP ID: " + parseResult.data.optInt("topupId") + "reedem on: " + campaign.getTopupDate());
        topUpActivity.topUpManager.addCampaign(campaign);
        topUpActivity.refreshAll();
        sdk.common.ui.util.AppUtils.setViewEnabled(topUpActivity.submitButton, true);
        topUpActivity.submitting = false;
    }

    @Override
    protected boolean onFailure(int statusCode, FailureReason failureReason, ParseResult<JSONObject> parseResult) {
        // The dialog is closed first so that it does not stay open on any failure.
        topUpActivity.dialogManager.dismissDialog(502);
        reportApiErrorDefault(parseResult, statusCode, null);
        String errorMessage = null;
        // Only a body with an error key yields a message; a null result or a missing body leaves
        // errorMessage null, so no status text is shown.
        if (parseResult != null && parseResult.data != null && parseResult.data.has("error")) {
            errorMessage = parseResult.data.optJSONObject("error").optString("message");
        }
        Map<String, Object> analyticsData = topUpActivity.buildAnalyticsParams(false, true);
        topUpActivity.eventTracker.trackEvent(MetricsTracker.EventType.TOPUP_ATTEMPT,
                analyticsData);

        if (errorMessage != null) {
            topUpActivity.topUpStatusText.setVisibility(View.VISIBLE);
            // The top_up_error string is placed before the server message, and the combined text
            // is parsed as HTML.
            topUpActivity.topUpStatusText.setText(Html.fromHtml(
                    topUpActivity.getResources().getString(ResourceIds.top_up_error) + errorMessage));
        }
        sdk.common.ui.util.AppUtils.setViewEnabled(topUpActivity.submitButton, true);
        topUpActivity.submitting = false;
        // Local cleanup finishes before the base class decides the return value.
        return super.onFailure(statusCode, failureReason, parseResult);
    }

    @Override
    protected boolean onError(int statusCode, Exception exception) {
        topUpActivity.dialogManager.dismissDialog(502);
        // No parsed body exists here, so only the status code and the exception are reported.
        reportApiErrorDefault(null, statusCode, exception);
        Map<String, Object> analyticsData = topUpActivity.buildAnalyticsParams(false, true);
        topUpActivity.eventTracker.trackEvent(MetricsTracker.EventType.TOPUP_ATTEMPT,
                analyticsData);
        sdk.common.ui.util.AppUtils.setViewEnabled(topUpActivity.submitButton, true);
        topUpActivity.submitting = false;
        // As in onFailure, the base class result is returned after the button is re-enabled.
        return super.onError(statusCode, exception);
    }
}
