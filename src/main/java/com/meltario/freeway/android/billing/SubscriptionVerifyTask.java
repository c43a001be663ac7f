/*
 * Runs on the tracker's executor thread to gather the purchase ids for one due check and send them
 * for verification. With paused set it takes displayed campaigns that are paused; with includeAll
 * set it takes displayed ones that are not. With checkSingle set it takes the single campaign
 * mapped to subscriptionKey, when that campaign is purchased and recurring. paused takes
 * precedence over includeAll, and both over checkSingle. When ids are found it sets
 * verifyInProgress, moves the matching timer to now and calls sendVerifyRequest. It always clears
 * verifyRequestPending when done.
 */
package com.meltario.freeway.android.billing;

import android.text.TextUtils;

import com.meltario.freeway.android.endpoints.CatalogData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import app.core.util.Logger;

class SubscriptionVerifyTask implements Runnable {
   final boolean paused;
   final boolean includeAll;
   final boolean checkSingle;
   final String subscriptionKey;
   final long now;
   final SubscriptionTracker tracker;

   SubscriptionVerifyTask(SubscriptionTracker tracker, boolean paused, boolean includeAll, boolean checkSingle, String subscriptionKey, long now) {
      super();
      this.tracker = tracker;
      this.paused = paused;
      this.includeAll = includeAll;
      this.checkSingle = checkSingle;
      this.subscriptionKey = subscriptionKey;
      this.now = now;
   }

   @Override
   public void run() {
      // When a request is still in flight nothing is sent and no timer moves, so the same check is
      // due again on the next verifyOffers call.
      if (!SubscriptionTracker.verifyInProgress) {
         // Keyed by purchase id so VerifyCallback can map the ids in the reply back to their
         // campaigns.
         Map purchaseById = new HashMap();
         JSONArray ids = new JSONArray();
         // Set once the foreground app's subscription has been looked at
         boolean foregroundChecked = false;
         if (this.paused || this.includeAll) {
            List<CatalogData.Campaign> displayed = this.tracker.subscriptionManager.getDisplayedInAppCampaigns();
            if (displayed.size() > 0) {
               for (CatalogData.Campaign campaign : displayed) {
                  if (campaign != null) {
                     if (this.paused) {
                        if (campaign.isPaused()) {
                           ids.put(campaign.getPurchaseId());
                           purchaseById.put(campaign.getPurchaseId(), campaign);
                        }
                     } else if (this.includeAll && !campaign.isPaused()) {
                        ids.put(campaign.getPurchaseId());
                        purchaseById.put(campaign.getPurchaseId(), campaign);
                     }
                  }
               }
            }
         } else if (this.checkSingle && !TextUtils.isEmpty(this.subscriptionKey)) {
            Map<String, CatalogData.Campaign> campaigns = this.tracker.subscriptionManager.getCatalog().campaignsByPackage;
            if (campaigns.containsKey(this.subscriptionKey)) {
               CatalogData.Campaign purchase = campaigns.get(this.subscriptionKey);
               if (purchase != null && purchase.isPurchased() && purchase.getPrimaryProduct() != null && purchase.getPrimaryProduct().recurring) {
                  ids.put(purchase.getPurchaseId());
                  purchaseById.put(purchase.getPurchaseId(), purchase);
               }
            }
            // Marked even when no id was added; it only matters once ids exist.
            foregroundChecked = true;
         }

         if (ids.length() > 0) {
            Logger.info(SubscriptionTracker.logTag, "For " + (this.paused ? "Paused" : (this.includeAll ? "all" : "foreground")) + " subs offer " + ids);
            SubscriptionTracker.verifyInProgress = true;
            // A paused check moves neither timer. Its next due time comes from the stored server
            // hit time instead.
            if (!this.paused && this.includeAll) {
               SubscriptionTracker.lastPauseCheckTime = this.now;
            } else if (foregroundChecked) {
               SubscriptionTracker.lastForegroundTime = this.now;
            }

            // paused becomes the callback's updateHitTime flag.
            this.tracker.sendVerifyRequest(ids, purchaseById, this.paused);
         }
      } else {
         Logger.info(SubscriptionTracker.logTag, "verifySubscription api is already in progress");
      }

      // Cleared on every path, so verifyOffers can submit again.
      SubscriptionTracker.verifyRequestPending = false;
   }
}
