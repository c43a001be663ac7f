/*
 * Runnable that, when run, tells the catalog manager the catalog is unavailable because the
 * network fetch failed.
 */
package com.meltario.freeway.android;

class NetworkFailureNotifier implements Runnable {

    final CatalogManager2 notifier;

    NetworkFailureNotifier(CatalogManager2 notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        notifier.notifyStatus(CatalogManager.CatalogState.NOT_AVAILABLE, CatalogManager.LoadState.NETWORK_FETCH_FAILED);
    }
}
