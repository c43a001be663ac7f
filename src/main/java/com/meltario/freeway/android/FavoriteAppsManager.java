/*
 * Sends favorite and unfavorite requests for catalog content and publishes their progress on an
 * observable value that other code can watch. initialize must run first so that the catalog
 * manager, main-thread handler and request configurations exist. Each request publishes an
 * IN_PROGESS entry for the content id and then posts to the web API. The callback for that post
 * gets this manager and the main handler, plus the current activity's dialog manager when an
 * activity is current.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.os.Looper;

import app.binding.Injector;
import app.binding.Observables;
import app.core.util.LogFormatter;

import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.WebApiClient;

public class FavoriteAppsManager implements Injector.Component {
    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "FavoriteAppsManager");
    private CatalogManager campaignApi;
    private WebApiClient.RequestConfig favoriteConfig;
    private WebApiClient.RequestConfig unfavoriteConfig;
    private Handler mainHandler;
    /**
     * Holds the most recent FavoriteRequest; sendRequest replaces it with a new IN_PROGESS entry
     * before each post.
     */
    public Observables.Value<FavoriteRequest> stateBus = Observables.create(Observables.EqualityMode.DEFAULT);

    /**
     * An InterruptedException from the post is printed and swallowed, so callers get no error and
     * nothing here moves the published state past IN_PROGESS.
     */
    public void favorite(final CatalogData.Content content) {
        try {
            sendRequest(content.getId(), true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void unfavorite(final CatalogData.Content content) {
        try {
            sendRequest(content.getId(), false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static enum FavoriteState {
        IN_PROGESS,
        FAV_SUCCESS,
        UNFAV_SUCCESS,
        FAV_FAIL,
        UNFAV_FAIL
    }

    @Override
    public void initialize() {
        campaignApi = Injector.get(CatalogManager.class);
        // Bound to the main looper so that work the response callback posts through it runs on the
        // UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        favoriteConfig = new WebApiClient.RequestConfig(Injector.get(PreferenceHelper.class), true, true);
        unfavoriteConfig = new WebApiClient.RequestConfig(Injector.get(PreferenceHelper.class), true, false);
    }

    /**
     * State has no setter, so every change is published as a new instance carrying the content id.
     */
    public static class FavoriteRequest {
        private FavoriteState state;

        public int getFavoriteId() {
            return favoriteId;
        }

        public FavoriteState getState() {
            return state;
        }

        private final int favoriteId;

        FavoriteRequest(final FavoriteState state, final int favoriteId) {
            this.state = state;
            this.favoriteId = favoriteId;
        }
    }


    private void sendRequest(final int appId, final boolean isFavorite) throws InterruptedException {
        final FavoriteRequest requestHolder = new FavoriteRequest(FavoriteState.IN_PROGESS, appId);
        stateBus.set(requestHolder);
        FavoriteResponseCallback favoriteResponseCallback = new FavoriteResponseCallback(
                this, mainHandler,
                BaseFreewayApplication2.currentActivity != null ? BaseFreewayApplication2.currentActivity.dialogManager : null,
                BaseFreewayApplication2.currentActivity, false,
                isFavorite, appId);
        WebApiClient.postSetFavorite(favoriteResponseCallback, appId, isFavorite, unfavoriteConfig, true);
    }
}
