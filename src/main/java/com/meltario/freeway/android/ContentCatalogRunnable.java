/*
 * Applies the catalog through the owner's provider, passing null and true, then logs the time
 * elapsed since the owner's startTime as "getContentCatalog".
 */
package com.meltario.freeway.android;

class ContentCatalogRunnable implements Runnable {

    final ContentCatalogCallback owner;

    ContentCatalogRunnable(ContentCatalogCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.catalogProvider.applyCatalog(null, true);
        AppUtils.logApiTiming(System.currentTimeMillis(), owner.startTime,
                "getContentCatalog");
    }
}
