/*
 * Adds one usage amount to an app's entry in SponsoredUsageHandler.stats, under the stats lock,
 * then saves. Each run raises totalSponUsage, and either wwan or wlan usage depending on whether
 * the device is on mobile data when the task runs.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import app.core.util.Logger;

import com.meltario.freeway.android.analytics.MetricsTracker;

import org.json.JSONException;
import org.json.JSONObject;

class UsageAccumulationTask implements Runnable {
    final SponsoredUsageHandler owner;
    final String key;
    final long usage;
    final int id;
    UsageAccumulationTask(SponsoredUsageHandler owner, String key, long usage, int id) {
        this.owner = owner;
        this.key = key;
        this.usage = usage;
        this.id = id;
    }
    @Override
    public void run() {
        Logger.info(SponsoredUsageHandler.tag,
                key + " usagesAccumulationCallback: " + usage);
        synchronized (owner.stats) {
            try {
                // An empty or null key falls back to the numeric id; for example, key "" with id
                // 42 stores under "42".
                String id = key;
                if (TextUtils.isEmpty(id))
                    id = String.valueOf(this.id);

                JSONObject appStats = owner.stats.optJSONObject(id);
                // The first usage for an app creates its entry.
                if (appStats == null) {
                    appStats = new JSONObject();
                    owner.stats.put(id, appStats); //package name as key, value - all details
                }

                //now accumulate all details
                appStats.put(MetricsTracker.EventField.totalSponUsage.toString(), appStats.optLong(MetricsTracker.EventField.totalSponUsage.toString()) + usage);
                // Mobile data is checked at run time, not when the usage was measured. Missing
                // fields read as 0 through optLong, so adding 500 on mobile data to an empty entry
                // sets both totalSponUsage and wwan_spon_usage to 500.
                SponsoredUsageHandler.SponsoredKey key =
                        AppUtils.isOnMobileData() ? SponsoredUsageHandler.SponsoredKey.wwan_spon_usage : SponsoredUsageHandler.SponsoredKey.wlan_spon_usage;
                appStats.put(key.toString(), appStats.optLong(key.toString()) + usage);
                // Saved while the lock is still held, so other code locking stats cannot change it
                // mid-save.
                owner.saveStats();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
