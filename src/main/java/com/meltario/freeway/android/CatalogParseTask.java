package com.meltario.freeway.android;

import app.binding.Injector;
import app.context.AppContext;

import com.meltario.freeway.android.endpoints.CatalogData;

import net.jalvovia.client.parse.ParseResult;

import org.json.JSONObject;

/**
 * Parses a getContentCatalogue answer on the loader's executor and applies it.
 */
class CatalogParseTask implements Runnable {
    final ContentCatalogCallback owner;
    final ParseResult<JSONObject> result;

    CatalogParseTask(ContentCatalogCallback owner, ParseResult<JSONObject> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        CatalogData data = null;
        if (result.data != null) {
            data = Injector.get(CatalogManager2.CatalogListener.class).parse2(result.data, AppContext.getContext());
        }
        owner.catalogProvider.updateLocation(data);
        // A body that does not parse counts as a failed request.
        owner.catalogProvider.applyCatalog(data, data == null);
        AppUtils.logApiTiming(System.currentTimeMillis(), owner.startTime, "getContentCatalog");
    }
}
