package com.meltario.freeway.android.billing;

import android.app.Activity;
import android.os.Handler;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.endpoints.CatalogData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

/**
 * Handles the answer to startPurchase, the request that has the operator send its verification
 * code by SMS. Once sent, the listener's onBillingReset takes the user to the code (or restarts its
 * wait); otherwise the listener hears the error. Each outcome is sent as a purchase request event.
 */
class PurchaseCallback extends ApiRequestCallback<JSONObject> {

    final OperatorBillingHelper owner;
    final CatalogData.Campaign campaign;
    final CatalogData.Product product;

    PurchaseCallback(OperatorBillingHelper owner, Handler handler, DialogHelper dialog, Activity activity,
                     boolean dialogShown, CatalogData.Campaign campaign, CatalogData.Product product) {
        super(handler, dialog, activity, dialogShown);
        this.owner = owner;
        this.campaign = campaign;
        this.product = product;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> resp) {
        super.onSuccess(statusCode, resp);
        this.reportApiErrorDefault(resp, statusCode, (Exception) null);
        Logger.info(OperatorBillingHelper.TAG, "purchase request sent: " + (resp != null ? resp.data : null));
        owner.sendMyDataPurchaseRequestEvent(campaign.getId(), null, product);
        if (owner.listener != null) {
            owner.listener.onBillingReset();
        }
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> resp) {
        this.reportApiErrorDefault(resp, statusCode, (Exception) null);
        String message = "";
        if (resp != null && resp.data != null && resp.data.optJSONObject("error") != null) {
            message = resp.data.optJSONObject("error").optString("message");
        } else if (reason != null) {
            message = reason.toString();
        }
        reportFailure(statusCode, message);
        return super.onFailure(statusCode, reason, resp);
    }

    @Override
    protected boolean onError(int statusCode, Exception e) {
        this.reportApiErrorDefault((ParseResult<JSONObject>) null, statusCode, e);
        reportFailure(statusCode, e != null ? e.getMessage() : "");
        return super.onError(statusCode, e);
    }

    private void reportFailure(int statusCode, String message) {
        if (owner.listener != null) {
            owner.listener.onPurchaseError(campaign.getId(), statusCode, message);
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(MetricsTracker.EventField.statusCode.toString(), statusCode);
        data.put(MetricsTracker.EventField.failureReason.toString(), message);
        owner.sendMyDataPurchaseRequestEvent(campaign.getId(), data, product);
    }
}
