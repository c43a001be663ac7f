/*
 * Handles the server's reply to a purchase-validation request for one campaign, and optionally one
 * product, on behalf of an OperatorBillingHelper. A reply carrying a positive purchaseId is
 * recorded on the helper as a pending purchase and then uploaded. Any other success reply, any
 * failure and any transport error is reported to the helper's listener as a purchase error and
 * sent as a failed purchase-request metrics event. Failures and errors also show the user a toast.
 * The helper's pendingCampaignId and its pending-id store are the shared state this callback
 * writes into.
 */
package com.meltario.freeway.android.billing;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.PurchaseType;
import com.meltario.freeway.android.endpoints.CatalogData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.binding.Injector;
import app.core.util.Logger;
import app.resources2.R;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

class PurchaseValidateCallback extends ApiRequestCallback<JSONObject> {

    /**
     * Helper whose listener, pending-id store and metrics methods receive every outcome of this
     * request.
     */
    final OperatorBillingHelper owner;
    final CatalogData.Campaign purchase;
    /**
     * Product that was offered; may be null, in which case the pending record carries no product
     * details.
     */
    final CatalogData.Product offer;

    PurchaseValidateCallback(OperatorBillingHelper owner, Handler handler, DialogHelper dialog, Activity activity,
                             boolean dialogShown, CatalogData.Campaign purchase, CatalogData.Product offer) {
        super(handler, dialog, activity, dialogShown);
        this.owner = owner;
        this.purchase = purchase;
        this.offer = offer;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> resp) {
        super.onSuccess(statusCode, resp);
        this.reportApiErrorDefault(resp, statusCode, (Exception) null);
        // Starts as true so that any reply without a usable positive purchaseId falls through to
        // the error branch below.
        boolean validate = true;
        if (resp != null && resp.data != null) {
            Logger.info(OperatorBillingHelper.TAG, resp.data.toString());
            if (resp.data.has("purchaseId")) {
                int purchaseId = resp.data.optInt("purchaseId");
                // A purchaseId of zero or below counts as missing, so {"purchaseId":0} also ends
                // in the error branch.
                if (purchaseId > 0) {
                    validate = false;
                    try {
                        // Set before the JSON is built, so the helper keeps this campaign id even
                        // when a JSONException follows.
                        owner.pendingCampaignId = purchase.getId();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", purchase.getId());
                        jsonObject.put("purchaseId", purchaseId);
                        // With a null offer the pending record holds only id and purchaseId.
                        if (offer != null) {
                            jsonObject.put("appStoreProductId", offer.productId);
                            jsonObject.put("price", offer.price);
                            jsonObject.put("type", (offer.recurring ? PurchaseType.RECURRING : PurchaseType.ONE_TIME).name());
                        }
                        // Stored under the purchaseId text as the server sent it. The success
                        // event (no failure data) is sent before the pending ids are uploaded.
                        owner.addPendingId(resp.data.optString("purchaseId"), jsonObject);
                        owner.sendPurchaseRequestEvent(owner.pendingCampaignId, null, false, null);
                        owner.uploadPendingIds();
                    } catch (JSONException ex) {
                        // A JSON error sends the reply down the error path, although
                        // pendingCampaignId has already been set.
                        validate = true;
                    }
                }
            }
        }

        if (validate) {

            if (owner.listener != null) {
                owner.listener.onPurchaseError(purchase.getId(), statusCode, "");
            }
            Map<String, Object> data = new HashMap<String, Object>();
            data.put(MetricsTracker.EventField.statusCode.toString(), statusCode);
            // Fixed reason text covers both an empty body and a body without a positive
            // purchaseId.
            data.put(MetricsTracker.EventField.failureReason.toString(), "Response is Empty");
            owner.sendPurchaseRequestEvent(purchase.getId(), data, true, offer);
        }
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> resp) {
        this.reportApiErrorDefault(resp, statusCode, (Exception) null);
        // The server's error.message takes precedence, then the failure reason's text; otherwise
        // the message stays empty.
        String message = "";
        if (resp != null && resp.data != null && resp.data.has("error")) {
            JSONObject error = resp.data.optJSONObject("error");
            message = error.optString("message");
        } else if (reason != null && !TextUtils.isEmpty(reason.toString())){
            message = reason.toString();
        }

        if (owner.listener != null) {
            owner.listener.onPurchaseError(purchase.getId(), statusCode, message);
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(MetricsTracker.EventField.statusCode.toString(), statusCode);
        data.put(MetricsTracker.EventField.failureReason.toString(), message);
        // The listener and the metrics event get the same message that is chosen above.
        owner.sendPurchaseRequestEvent(purchase.getId(), data, true, offer);

        // For status 410 the catalog refresh timer is restarted and the server message is shown.
        // When that message is empty, a stock offer-no-longer-available string is shown instead.
        if (statusCode == 410) {
            CatalogManager subscriptionManager = Injector.get(CatalogManager.class);
            subscriptionManager.restartRefreshTimer();
            if (TextUtils.isEmpty(message)) {
                AppUtils.showToastResource(R.string.offer_no_longer_available, Toast.LENGTH_SHORT, false);
            } else {
                AppUtils.showToast(message, Toast.LENGTH_SHORT, false);
            }
        } else {
            // Every other status shows one generic validation-issue toast and ignores the server
            // message.
            AppUtils.showToastResource(R.string.other_issue_in_validating_offer, Toast.LENGTH_SHORT, false);
        }

        if (resp != null && resp.data != null) {
            Logger.info(OperatorBillingHelper.TAG, "response: " + resp.data);
        } else {
            Logger.info(OperatorBillingHelper.TAG, "********response is null **********");
        }
        // The return value comes from the base class; the work above has no effect on it.
        return super.onFailure(statusCode, reason, resp);
    }

    @Override
    protected boolean onError(int statusCode, Exception e) {
        // Stays empty when there is no exception. e.getMessage() may still yield null for the
        // listener and the metrics event.
        String errorMessage = "";
        if (e != null)
            errorMessage = e.getMessage();
        if (owner.listener != null) {
            owner.listener.onPurchaseError(purchase.getId(), statusCode, errorMessage);
        }
        this.reportApiErrorDefault((ParseResult<JSONObject>) null, statusCode, e);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(MetricsTracker.EventField.statusCode.toString(), statusCode);
        data.put(MetricsTracker.EventField.failureReason.toString(), e != null ? e.getMessage() : "");
        owner.sendPurchaseRequestEvent(purchase.getId(), data, true, offer);

        Logger.logException(e);

        Logger.error(OperatorBillingHelper.TAG, "statusCode: " + statusCode);
        String msg = AppUtils.getStringResource(R.string.other_issue_in_validating_offer);
        AppUtils.showToast(msg, Toast.LENGTH_SHORT, false);
        // As in onFailure, the base class decides the return value.
        return super.onError(statusCode, e);
    }
}
