/*
 * Sets the owning SubscriptionTracker's pendingForceSync flag on every catalog refresh callback,
 * whatever the refreshed argument says.
 */
package com.meltario.freeway.android;

class OwnerFlagListener implements CatalogManager.RefreshListener {

    final SubscriptionTracker owner;


    OwnerFlagListener(SubscriptionTracker owner) {
        this.owner = owner;
    }


    @Override
    public void onRefreshed(boolean refreshed) {
        this.owner.pendingForceSync = true;
    }
}
