package com.meltario.freeway.android;

/**
 * Runs on the loader's handler after a catalogue request has been applied, and tells the catalogue
 * manager that the request has ended.
 */
class CatalogLoadTask implements Runnable {
    final CatalogManager2 owner;

    CatalogLoadTask(CatalogManager2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.onCatalogLoaded(owner.hasCampaigns());
    }
}
