/*
 * Runnable that, under the NonSponsoredStats lock shared with TrafficUsageUpdater, picks the best
 * campaigns for the given parameters. When either the parameters or that result is non-empty, it
 * refreshes history and active entries for the cached packages, moves entries to upload and saves
 * the stats.
 */
package com.meltario.freeway.android;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;

class UsageSaveTask implements Runnable {
    final NonSponsoredStats owner;
    final Map params;

    UsageSaveTask(NonSponsoredStats owner, Map params) {
        this.owner = owner;
        this.params = params;
    }

    public void run() {
        synchronized (owner.lock) {
            Map<String, CatalogManager.CampaignRef> collectedBestCatalogSlideMap = owner.campaignManager.collectBestCampaigns(params);
            if ((params != null && params.size() > 0) || (collectedBestCatalogSlideMap != null && collectedBestCatalogSlideMap.size() > 0)) {
                Set<String> scannedPackages = owner.getCachedPackages();
                // A JSONException stops the remaining steps, so saveStats is skipped for that run.
                try {
                    owner.refreshHistoryEntries(scannedPackages, params);
                    owner.refreshActiveEntries(scannedPackages, collectedBestCatalogSlideMap);
                    owner.moveCachedToUpload(scannedPackages);
                    owner.saveStats();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
