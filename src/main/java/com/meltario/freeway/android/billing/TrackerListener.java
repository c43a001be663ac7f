/*
 * An empty catalog-refresh listener holding its tracker, registered when the tracker is created.
 */
package com.meltario.freeway.android.billing;

import com.meltario.freeway.android.CatalogManager;

class TrackerListener implements CatalogManager.RefreshListener {
   final SubscriptionTracker tracker;

   TrackerListener(SubscriptionTracker tracker) {
      this.tracker = tracker;
   }

   @Override
   public void onRefreshed(boolean refreshed) {
   }
}
