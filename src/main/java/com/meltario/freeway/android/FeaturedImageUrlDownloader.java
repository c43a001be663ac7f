/*
 * Handles the response to a request for featured-image configuration. On success it stores the
 * returned JSON on the shared FeaturedImageUrlResolver. If a listener is set, it then passes that
 * listener the image URL built for the location given at construction. Failures and errors are
 * only logged.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import org.json.JSONObject;

class FeaturedImageUrlDownloader extends ApiRequestCallback<JSONObject> {
    final FeaturedImageUrlResolver holder;
    final LocationInfo location;
    
    FeaturedImageUrlDownloader(FeaturedImageUrlResolver holder, Handler uiHandler,
                                      DialogHelper dialogHelper, Activity activity, boolean showProgress, LocationInfo location) {
        
        super(uiHandler, dialogHelper, activity, showProgress);
        this.holder = holder;
        this.location = location;
    }
    
    @Override
    protected void onSuccess(int reqID, ParseResult<JSONObject> result) {
        super.onSuccess(reqID, result);
        Logger.info("FeaturedImageUrlDownloader", "getFeaturedImageUrl onSuccess. Is response null => " + (result == null) + " Is response json null =>  " + ((result != null && result.data != null) ? false : true));
        
        // A null result or null data leaves holder.config as it was and does not call the
        // listener, so any earlier config stays in place.
        if (result != null && result.data != null) {
            // The config is stored before buildImageUrl runs, so the URL passed to the listener is
            // built from this response.
            holder.config = result.data;
            
            Logger.info("FeaturedImageUrlDownloader", "mJsonObject Url :: " + holder.config);
            if (holder.listener != null) {
                holder.listener.onUrlReady(holder.buildImageUrl(location));
            }
        }
    }
    
    @Override
    protected boolean onFailure(int reqID, FailureReason reason, ParseResult<JSONObject> result) {
        Logger.info("FeaturedImageUrlDownloader", "onFail=> " + ((result != null) ? String.valueOf(result.data) : null));
        // Failure only logs and returns true. onError below does the same.
        return true;
    }
    
    @Override
    protected boolean onError(int reqID, Exception e) {
        Logger.info("FeaturedImageUrlDownloader", "onError=> " + e);
        return true;
    }
}
