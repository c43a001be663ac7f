package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import app.context.AppContext;
import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.common.ProgressListener;

import org.json.JSONObject;

/**
 * Handles the set-metadata reply. The manager's listener hears the reply (the user's profile) or
 * the failure. When the manager is enabled, the start-up moves on to checking for offers, as
 * FreewaySDKManager does when no metadata needs sending.
 */
class MetaDataResponseHandler extends ApiRequestCallback<JSONObject> {
    final MetaDataManager owner;
    final long requestStartTime;
    final JSONObject profile;
    final ProgressListener progressListener;

    MetaDataResponseHandler(MetaDataManager owner, Handler handler, DialogHelper dialogHelper, Activity activity,
                            boolean suppressErrors, long requestStartTime, JSONObject profile,
                            ProgressListener progressListener) {
        super(handler, dialogHelper, activity, suppressErrors);
        this.owner = owner;
        this.requestStartTime = requestStartTime;
        this.profile = profile;
        this.progressListener = progressListener;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
        super.onSuccess(statusCode, result);
        AppUtils.logApiTiming(System.currentTimeMillis(), requestStartTime, "setMetaData");
        reportApiErrorDefault(result, statusCode, null);
        Logger.info(MetaDataManager.TAG, "setMetaData done, profile sent: " + (profile != null));
        // The versions just sent, which FreewaySDKManager.callMetaDataApi compares to send again.
        owner.preferences.storeString(PrefKey.APP_VERSION, AppUtils.getVersionName(AppContext.getContext()), true);
        owner.preferences.storeString(PrefKey.DEVICE_VERSION, NetworkUtils.getCachedValue(), true);
        if (owner.listener != null) {
            owner.listener.onResponse(result.data == null ? null : result.data.toString());
        }
        continueToOffers();
    }

    @Override
    protected boolean onFailure(int statusCode, FailureReason reason, ParseResult<JSONObject> result) {
        Logger.info(MetaDataManager.TAG, "setMetaData failed: " + statusCode);
        reportApiErrorDefault(result, statusCode, null);
        if (owner.listener != null) {
            owner.listener.onFailure();
        }
        continueToOffers();
        return super.onFailure(statusCode, reason, result);
    }

    @Override
    protected boolean onError(int statusCode, Exception error) {
        Logger.logException(error);
        reportApiErrorDefault(null, statusCode, error);
        if (owner.listener != null) {
            owner.listener.onFailure();
        }
        continueToOffers();
        return super.onError(statusCode, error);
    }

    private void continueToOffers() {
        if (owner.enabled) {
            if (progressListener != null) {
                progressListener.onStageChanged(ProgressListener.ProgressStage.CHECKING_FOR_OFFERS);
            }
            owner.apiService.restartRefreshTimer();
        }
    }
}
