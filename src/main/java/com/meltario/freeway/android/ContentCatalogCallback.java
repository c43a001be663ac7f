/*
 * Handles the outcome of the getContentCatalog request for a CatalogManager2. A successful result
 * is logged and handed to the provider's single-thread executor for parsing. A 304 reports the
 * catalog as unchanged, and other failures and errors go to applyCatalog as failed. Every path
 * through onFailure and onError ends with a CatalogLoadTask posted to the provider's handler,
 * either directly or through applyCatalog.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import org.json.JSONObject;

/**
 * API callback of the getContentCatalog request
 * Adds catalog processing and logging to ApiRequestCallback
 */
class ContentCatalogCallback extends ApiRequestCallback<JSONObject>
{

    final CatalogManager2 catalogProvider;
    final long startTime;

    ContentCatalogCallback(CatalogManager2 catalogprovider, Handler handler, DialogHelper dialog, Activity activity, boolean logApiError, long startTime) {
        super(handler, dialog, activity, logApiError);
        catalogProvider = catalogprovider;
        this.startTime = startTime;
    }

    @Override
    protected void onSuccess(int status, ParseResult<JSONObject> result) {
        super.onSuccess(status, result);

        reportApiErrorDefault(result, status, null);
        if (null != result) {
            Logger.info(CatalogManager2.logTag, "getContentCatalogue: On Success");
            catalogProvider.logResponse(result.toString());
            // The provider's executor is single-threaded, so successive catalog results are parsed
            // one at a time, in the order they arrive.
            catalogProvider.executor.execute(new CatalogParseTask(this, result));
        } else {
            // process an empty result on the executor thread, too
            catalogProvider.executor.execute(new ContentCatalogRunnable(this));
        }
        // catalogUpdater is only set in CatalogManager2.init, so init must have run before a
        // response arrives.
        catalogProvider.catalogUpdater.checkLocationSettings();
    }

    @Override
    protected boolean onFailure(int status, ResponseHandler.FailureReason reason, ParseResult<JSONObject> result) {
        Logger.info(CatalogManager2.logTag, "getContentCatalogue: On Fail");
        reportApiErrorDefault(result, status, null);
        AppUtils.logApiTiming(System.currentTimeMillis(), startTime, "getContentCatalog");

        // Passing null as the load state keeps whatever reason NO_CHANGE already holds, since
        // notifyStatus only sets a reason when one is given.
        if (304 == status) {
            catalogProvider.notifyStatus(CatalogManager.CatalogState.NO_CHANGE, null);
            catalogProvider.getHandler().post(new CatalogLoadTask(catalogProvider));
        } else if (!super.onFailure(status, reason, result)) {
            catalogProvider.applyCatalog(null, true);
        } else {
            // applyCatalog ends the request itself; a handled failure ends it here.
            catalogProvider.getHandler().post(new CatalogLoadTask(catalogProvider));
        }

        // The failure is always reported to the caller as handled, whatever super.onFailure
        // returned.
        return true;
    }

    @Override
    protected boolean onError(int status, Exception ex) {
        long endTime = System.currentTimeMillis();
        AppUtils.logApiTiming(endTime, startTime, "getContentCatalog");

        reportApiErrorDefault(null, status, ex);
        Logger.info(CatalogManager2.logTag, "GetCatalogTimer onError: statusCode=" + status);
        Logger.logException(ex);

        EnvironmentManager.isStaging();
        catalogProvider.applyCatalog(null, true);

        return super.onError(status, ex);
    }
}
