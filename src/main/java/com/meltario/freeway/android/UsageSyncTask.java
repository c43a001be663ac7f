/*
 * Walks every campaign's content list, using getContentList when hasPartialContents and
 * getContentItems otherwise. It keys each app by package name, or by id when that is empty, and
 * adds campaign.getUsageFor(appId) to the app's totals, all inside the stats lock. After the loop
 * it registers the owner with VpnBase and saves, outside the lock.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.vpn.api.VpnBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merges the provider's campaign usage into owner.stats, then sends and saves the stats. With no
 * campaigns it registers owner.listener instead, to load again once the catalogue is available.
 */
class UsageSyncTask implements Runnable {
    final SponsoredUsageHandler owner;
    UsageSyncTask(SponsoredUsageHandler owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        List<CatalogData.Campaign> campaigns = owner.provider.getCampaigns();
        // A null or empty list takes the observer branch. A list whose campaigns have no contents
        // still takes this branch, registering and saving with stats unchanged.
        if (campaigns != null && campaigns.size() > 0) {
            // Locks the same stats object as UsageAccumulationTask, so adds from both tasks do not
            // interleave.
            synchronized (owner.stats) {
                for (CatalogData.Campaign campaign : campaigns) {
                    List<CatalogData.Content> childItems;
                    if (campaign.hasPartialContents()) {
                        childItems = campaign.getContentList();
                    } else {
                        childItems = campaign.getContentItems();
                    }
                    if (childItems != null && childItems.size() > 0) {
                        for (CatalogData.Content content : childItems) {
                            int appId = content.getId();
                            String key = content.getPackageName();
                            // Same fallback as UsageAccumulationTask, so both tasks update one
                            // entry per app; a null package with id 7 gives "7".
                            if (TextUtils.isEmpty(key))
                                key = String.valueOf(appId);

                            try {
                                JSONObject appStats = owner.stats.optJSONObject(key);
                                if (appStats == null) {
                                    appStats = new JSONObject();
                                    owner.stats.put(key, appStats); //package name as key, value - all details
                                }

                                //now accumulate all details
                                long usage = campaign.getUsageFor(appId);
                                long duration = 0;
                                // An app listed in two campaigns is added once per campaign;
                                // usages of 300 and 200 raise totalSponUsage by 500.
                                appStats.put(MetricsTracker.EventField.totalSponUsage.toString(), appStats.optLong(MetricsTracker.EventField.totalSponUsage.toString()) + usage);
                                appStats.put(MetricsTracker.EventField.totalSponDur.toString(), appStats.optLong(MetricsTracker.EventField.totalSponDur.toString()) + duration);
                                // Each per-network field is written back with its current value,
                                // or 0 when absent, so after a merge every entry holds all four
                                // fields.
                                appStats.put(SponsoredUsageHandler.SponsoredKey.wwan_spon_usage.toString(), appStats.optLong(SponsoredUsageHandler.SponsoredKey.wwan_spon_usage.toString()) + 0);
                                appStats.put(SponsoredUsageHandler.SponsoredKey.wlan_spon_usage.toString(), appStats.optLong(SponsoredUsageHandler.SponsoredKey.wlan_spon_usage.toString()) + 0);
                                appStats.put(SponsoredUsageHandler.SponsoredKey.wwan_spon_duration.toString(), appStats.optLong(SponsoredUsageHandler.SponsoredKey.wwan_spon_duration.toString()) + 0);
                                appStats.put(SponsoredUsageHandler.SponsoredKey.wlan_spon_duration.toString(), appStats.optLong(SponsoredUsageHandler.SponsoredKey.wlan_spon_duration.toString()) + 0);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Runs only on the campaign branch, after the lock is released.
            VpnBase.registerDataCallback(owner);
            owner.saveStats();
        } else {
            owner.provider.catalogState.addObserver2(owner.listener);
        }
    }
}
