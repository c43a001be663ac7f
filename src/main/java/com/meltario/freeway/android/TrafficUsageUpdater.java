/*
 * Runnable that turns an app's cumulative traffic counters into accumulated wwan or wlan usage for
 * one account key in NonSponsoredStats' cached entries. Under the owner's lock it adds the
 * difference from the last saved baseline to the totals and records them unless free-data mode,
 * active state and a connected VPN all hold. It then stores the new baseline, persists the stats
 * and uploads once the interval has passed.
 */
package com.meltario.freeway.android;

import app.context.AppContext;
import app.core.util.ConnectivityUtil;
import app.core.util.Logger;

import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;

import org.json.JSONException;
import org.json.JSONObject;

class TrafficUsageUpdater implements Runnable {
    final NonSponsoredStats owner;
    final String accountKey;

    TrafficUsageUpdater(NonSponsoredStats owner, String accountKey) {
        this.owner = owner;
        this.accountKey = accountKey;
    }

    @Override
    public void run() {
        // Shares owner.lock with UsageSaveTask, so the two never edit the cached entries at the
        // same time.
        synchronized (owner.lock) {
            long currentTxByte, currentRxByte;
            JSONObject entry = owner.cachedEntries.optJSONObject(accountKey);
            // With no entry for this account there is nothing to measure, so only the in-progress
            // flag is cleared.
            if (entry == null) {
                owner.uploadInProgress = false;
                return;
            }
            try {
                String timestamp=DateTimeUtils.getCurrentTimeInUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false);
                // The network type decides whether the wwan or wlan totals receive this run's
                // usage.
                boolean isMobileNetwork = ConnectivityUtil.getNetworkState(AppContext.getContext()).isMobile();
                // Get new usages
                long[] trafficBytes = AppUtils.getUidTrafficBytes(
                        AppUtils.getAppUid(accountKey),
                        owner.networkStatsManager,
                        owner.telephonyManager
                );
                // Get last saved txByte and rxByte
                long previousTxByte = entry.optLong(NonSponsoredStats.JsonKey.previousTxByte.toString());
                long previousRxByte = entry.optLong(NonSponsoredStats.JsonKey.previousRxByte.toString());
                JSONObject networkEntry = isMobileNetwork ?
                        entry.optJSONObject(NonSponsoredStats.JsonKey.wwan.toString())
                        : entry.optJSONObject(NonSponsoredStats.JsonKey.wlan.toString());
                // Creates and attaches an empty totals object the first time this network type is
                // seen, so its counts start at zero.
                if (networkEntry == null) {
                    networkEntry = new JSONObject();
                    entry.put(isMobileNetwork ? NonSponsoredStats.JsonKey.wwan.toString() :
                            NonSponsoredStats.JsonKey.wlan.toString(), networkEntry);
                }
                // Get total usages
                currentTxByte = networkEntry.optLong(NonSponsoredStats.JsonKey.uplinkBytes.toString());
                currentRxByte = networkEntry.optLong(NonSponsoredStats.JsonKey.downlinkBytes.toString());
                // Baseline and readings are compared as tx+rx sums; a zero baseline sum is treated
                // as a first run that leaves the cached totals unchanged and only stores the
                // baseline below.
                long previousTotalBytes = previousTxByte + previousRxByte;
                long currentTotalBytes = trafficBytes[0] + trafficBytes[1];
                Logger.info(NonSponsoredStats.TAG, "previousTotalBytes bytes: " + previousTotalBytes + "  " +
                        "currentTotalBytes bytes: " + currentTotalBytes + " isWwan: " + isMobileNetwork);
                Logger.info(NonSponsoredStats.TAG, "cached usageTxByte: " + currentTxByte + " cached usageRxByte: " + currentRxByte);

                //Update the previously captured values
                if (previousTotalBytes == 0) {
                    // For first time case
                    if (currentTxByte == 0)
                        currentTxByte = 0;
                    if (currentRxByte == 0)
                        currentRxByte = 0;
                } else {
                    if (currentTotalBytes >= previousTotalBytes) {
                        // Example: a baseline of tx 100 and rx 400 (sum 500) with readings of 150
                        // and 600 adds 50 and 200; readings of 30 and 20 (sum 50, below 500) are
                        // added whole.
                        currentTxByte += (trafficBytes[0] - previousTxByte);
                        currentRxByte += (trafficBytes[1] - previousRxByte);
                    } else {
                        currentTxByte += trafficBytes[0];
                        currentRxByte += trafficBytes[1];
                    }
                }
                // If free-data mode is on, the entry is active and the VPN is connected, this
                // run's usage is not added to the totals, yet the baseline below still advances
                // past it.
                if (!entry.optBoolean(NonSponsoredStats.EntryField.isFreedataModeOn.toString()) ||
                        !entry.optBoolean(NonSponsoredStats.EntryField.isActive.toString()) ||
                        VpnBase.getVpnState() != VpnState.CONNECTED) {

                    Logger.info(NonSponsoredStats.TAG, "saving usageTxByte: " + currentTxByte + " saving usageRxByte: " + currentRxByte);
                    networkEntry.put(NonSponsoredStats.JsonKey.uplinkBytes.toString(), currentTxByte);
                    networkEntry.put(NonSponsoredStats.JsonKey.downlinkBytes.toString(), currentRxByte);
                    entry.put(NonSponsoredStats.JsonKey.timestamp.toString(), timestamp);
                    owner.recordUsage(
                            accountKey,
                            currentTxByte,
                            currentRxByte,
                            isMobileNetwork,
                            entry.optInt(NonSponsoredStats.EntryField.campaignId.toString()),
                            entry.optInt(NonSponsoredStats.EntryField.contentId.toString())
                    );
                }
                // The baseline always advances to the current readings, so the next run measures
                // only traffic after this one.
                entry.put(NonSponsoredStats.JsonKey.previousTxByte.toString(), trafficBytes[0]);
                entry.put(NonSponsoredStats.JsonKey.previousRxByte.toString(), trafficBytes[1]);
                owner.saveStats();
                // The first run only starts the clock. Later runs upload once getUploadFrequency()
                // seconds have passed (300 becomes 300000 ms), resetting the clock first.
                if (owner.lastAccessTime == 0) {
                    owner.lastAccessTime = System.currentTimeMillis();
                } else {
                    long uploadFrequency = owner.getUploadFrequency() * 1000L;
                    if ((System.currentTimeMillis() - owner.lastAccessTime) >= uploadFrequency) {
                        Logger.info(NonSponsoredStats.TAG, "uploadFrequency=> " + uploadFrequency);
                        owner.lastAccessTime = System.currentTimeMillis();
                        owner.uploadStats();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The flag is cleared outside the lock, including after a caught JSONException.
        owner.uploadInProgress = false;
    }
}
