/*
 * Adapts CatalogData to the catalog listener. parse2 wraps parse so that a JSONException is logged
 * and null is returned, and onEvent forwards usage events to recordExpiredUsage.
 */
package com.meltario.freeway.android;

import android.content.Context;

import app.core.util.Logger;

import com.meltario.freeway.android.endpoints.CatalogData;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser extends CatalogData implements CatalogManager2.CatalogListener {
    @Override
    public void initialize() {

    }

    @Override
    public CatalogData parse2(JSONObject config, Context context) {
        CatalogData catalogData = null;
        try {
            catalogData = parse(config, context);
        } catch (JSONException e) {
            Logger.logException(e);
            e.printStackTrace();
        }
        // Null tells the caller the config could not be parsed.
        return catalogData;
    }

    @Override
    public void onEvent(int contentCount, int failCount, long lastUsed, String storage) {
        recordExpiredUsage(contentCount, failCount, lastUsed, storage);
    }
}
