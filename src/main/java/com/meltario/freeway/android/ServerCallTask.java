/*
 * Reloads the catalog for one catalog id. It zeroes CatalogManager's last refresh time, applies
 * the id as a Triposo filter on RoamFree builds, and loads the filtered catalog. It then notifies
 * DataPassNotificationManager of the offers and posts a PendingUpdateRunnable on the campaign
 * store's handler.
 */
package com.meltario.freeway.android;

import com.meltario.freeway.android.AppUtils.HomeTab;


class ServerCallTask implements Runnable {
    final String    catalogId;
    final String    packageName;
    final HomeTab   callback;
    final CatalogManager.CatalogState listener;
    final CatalogManager    manager;

    ServerCallTask(CatalogManager manager, String id, String pkg, HomeTab callback,
                   CatalogManager.CatalogState listener) {
        this.manager = manager;
        this.catalogId = id;
        this.packageName = pkg;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void run() {
        manager.lastRefreshTime = 0;
        if (BrandConfig.isRoamfree()) {
            TriposoManager.getInstance().filterByQuery(catalogId);
        }
        // call server with pending catalogId
        manager.loadCatalogWithFilter(packageName, catalogId, callback);

        DataPassNotificationManager.getInstance().notifyCampaignsUpdated(
                manager.displayOffers, manager.getCurrentDataPass());

        // Posted last, so it runs on the handler's thread after the load call and the notification
        // have been issued.
        manager.campaignStore.getHandler().post(new PendingUpdateRunnable(this));
    }
}
