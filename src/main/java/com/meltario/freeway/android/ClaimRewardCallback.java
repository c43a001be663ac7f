/*
 * Handles the country-support response for CountrySupportTracker. On success it feeds the JSON to
 * the tracker's eligibility and country-support logic, saves the clientConfig block through
 * ConfigParamController, then validates the app hash and reapplies API timeouts. Success with or
 * without data, failure and error all call postRefresh, so the catalog is told that nothing
 * changed.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import app.binding.Injector;
import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import org.json.JSONObject;

class ClaimRewardCallback extends ApiRequestCallback<JSONObject> {
    final CountrySupportTracker owner;

    ClaimRewardCallback(CountrySupportTracker parent, Handler handler, DialogHelper dialogHelper, Activity activity, boolean require) {
        super(handler, dialogHelper, activity, require);
        this.owner = parent;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
        super.onSuccess(statusCode, result);
        reportApiErrorDefault(result, statusCode, null);
        // With no data nothing is stored, but the refresh is still posted.
        if (result == null || result.data == null) {
            this.owner.postRefresh();
            return;
        }
        // With processCriteria false, only a change in the eligibility list is stored, and such a
        // change ends the SDK session.
        this.owner.processEligibility(result.data, false);
        this.owner.applyCountrySupport(result.data);
        this.owner.onResponseIgnored(result.data);
        ConfigParamController configController = Injector.get(ConfigParamController.class);
        // Config is saved before validateAppHash, which is given the same controller.
        configController.saveConfig(result.data.optJSONObject("clientConfig"));
        AppUtils.validateAppHash(configController, this.owner.settings);
        AppUtils.configureApiTimeouts();
        this.owner.postRefresh();
        Logger.info(CountrySupportTracker.TAG, " On Success");
    }

    @Override
    protected boolean onFailure(int statusCode, FailureReason reason, ParseResult<JSONObject> result) {
        Logger.info(CountrySupportTracker.TAG, " On Fail");
        this.owner.postRefresh();
        reportApiErrorDefault(result, statusCode, null);
        return super.onFailure(statusCode, reason, result);
    }

    @Override
    protected boolean onError(int statusCode, Exception error) {
        Logger.info(CountrySupportTracker.TAG, " onError: statusCode=" + statusCode);
        reportApiErrorDefault(null, statusCode, error);
        Logger.logException(error);
        this.owner.postRefresh();
        return super.onError(statusCode, error);
    }
}
