/*
 * Turns the server's reply to one favorite or unfavorite call into a FavoriteRequest set on
 * FavoriteAppsManager's stateBus. That bus is how FavoriteQueueManager learns the result. Success
 * yields FAV_SUCCESS or UNFAV_SUCCESS according to isFavorite, while failure and error yield
 * FAV_FAIL or UNFAV_FAIL.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import com.meltario.freeway.android.FavoriteAppsManager.FavoriteRequest;
import com.meltario.freeway.android.FavoriteAppsManager.FavoriteState;

import org.json.JSONObject;

class FavoriteResponseCallback extends ApiRequestCallback<JSONObject> {

    final int   appId;
    /**
     * True for a favorite call and false for an unfavorite call; picks which pair of states gets
     * posted.
     */
    final boolean   isFavorite;
    final FavoriteAppsManager   favoriteService ;

    FavoriteResponseCallback(FavoriteAppsManager faveService, Handler handler,
                             DialogHelper helper, Activity activity, boolean reportErrors, boolean isFave, int appId) {
        super(handler, helper, activity, reportErrors);
        this.favoriteService = faveService;
        this.isFavorite = isFave;
        this.appId = appId;

    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> parseResult) {
        reportApiErrorDefault(parseResult, statusCode, null);
        FavoriteState modifiedstate = (this.isFavorite) ? (FavoriteState.FAV_SUCCESS) : (FavoriteState.UNFAV_SUCCESS);
        FavoriteRequest newRequest = new FavoriteRequest(modifiedstate, this.appId);
        // Setting the bus value notifies observers such as FavoriteEventListener, so the queue
        // moves on from here.
        favoriteService.stateBus.set(newRequest);
        if (EnvironmentManager.isStaging()) {
            Logger.info(FavoriteAppsManager.TAG, "Marked Fav on Server Successful for:"+Integer.toString(appId));
        }
    }

    @Override
    protected boolean onFailure(int statusCode, FailureReason reason, ParseResult<JSONObject> parseResult) {
        FavoriteState modifiedstate = (this.isFavorite) ? (FavoriteState.FAV_FAIL) : (FavoriteState.UNFAV_FAIL);
        FavoriteRequest newRequest = new FavoriteRequest(modifiedstate, this.appId);
        // Posted before the superclass failure handling, whose return value is passed back.
        favoriteService.stateBus.set(newRequest);
        reportApiErrorDefault(parseResult, statusCode, null);
        if (EnvironmentManager.isStaging()) {
            Logger.info(FavoriteAppsManager.TAG, "Marked Fav Failed for :" + Integer.toString(appId));
        }
        return super.onFailure(statusCode, reason, parseResult);
    }

    @Override
    protected boolean onError(int statusCode, Exception exception) {
        reportApiErrorDefault(null, statusCode, exception);

        FavoriteState modifiedstate = (this.isFavorite) ? (FavoriteState.FAV_FAIL) : (FavoriteState.UNFAV_FAIL);
        FavoriteRequest newRequest = new FavoriteRequest(modifiedstate, this.appId);
        // An error with no response is reported the same way as a failed call.
        favoriteService.stateBus.set(newRequest);

        return super.onError(statusCode, exception);
    }
}
