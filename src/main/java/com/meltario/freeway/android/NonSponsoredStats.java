/*
 * Keeps usage records for each app outside sponsorship, stores them in preferences as one JSON
 * string, and uploads queued traffic to the server. init and then loadStats must run before the
 * other methods, because they set the executor, the helpers and the JSON sections those methods
 * use. The sections sit inside pendingStats, so any change made through them is written out by
 * saveStats. recordUsage and addDuration add to the totals section, and the collect section holds
 * one entry per package with its campaign fields. uploadStats moves collect entries that carry
 * traffic into the Upload section, builds a request body grouped by network and campaign, and
 * posts it. It keeps a string copy of what it sent, which mergeBackup can add back to the queue.
 */
package com.meltario.freeway.android;

import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.binding.Injector;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.ui.PerAppVpnStateChecker;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NonSponsoredStats {

    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB,
            "NonSponsoredStatsHandler");

    /**
     * Gives the stored stats string, the app user id and the auth token.
     */
    private PreferenceHelper preferences;

    CatalogManager campaignManager;
    private ConfigParamController settings;
    TelephonyManager telephonyManager;
    NetworkStatsManager networkStatsManager;
    private Context context;
    /**
     * The Upload section of the current app: maps a package name to an array of entries waiting to
     * be sent.
     */
    private JSONObject statsToUpload;
    /**
     * Holds the per-app object for the current app user id, not the whole stored root. uploadStats
     * attaches fresh sections to it so they stay part of what is saved.
     */
    private JSONObject statsRoot;
    /**
     * The collect section: maps a package name to its single current entry, with campaign fields
     * and per-network uplink and downlink byte counts.
     */
    JSONObject cachedEntries;
    /**
     * Running totals per package: campaign and content ids, total bytes, total duration, and a
     * sub-object for each network type.
     */
    private JSONObject totalStats;
    /**
     * Guards saveStats and the cache check in uploadStats(String).
     */
    Object lock = new Object();
    long lastAccessTime = 0;
    /**
     * The whole stored root, keyed by app user id. saveStats writes exactly this object, so other
     * app ids read at load time are kept.
     */
    private JSONObject pendingStats;
    /**
     * Uses a single thread, so submitted tasks run one at a time in the order they were submitted.
     */
    private ExecutorService executor;
    /**
     * Set when a per-package upload task is submitted. While it is true, uploadStats(String)
     * submits nothing.
     */
    boolean uploadInProgress = false;
    /**
     * Cleared by startUpload. While it is false, uploadStats() returns at once.
     */
    boolean uploadAllowed = true;

    /**
     * Must run before loadStats and any upload call, since it sets the executor and injected
     * helpers they dereference. Both system managers are only fetched on Android M and later, so
     * they stay null on older versions.
     */
    public void init(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            telephonyManager = (TelephonyManager) this.context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            networkStatsManager = (NetworkStatsManager) this.context
                    .getSystemService(Context.NETWORK_STATS_SERVICE);
        }
        executor = Executors.newSingleThreadExecutor();
        preferences = Injector.get(PreferenceHelper.class);
        campaignManager = Injector.get(CatalogManager.class);
        settings = Injector.get(ConfigParamController.class);
    }

    public void loadStats() {
        String stats = preferences
                .getStringValue(PreferenceHelper.PrefKey.NON_SPONSORED_STATS, true);

        String appId = preferences.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true);

        Logger.info(TAG, "loading nonSponsored stats for: " + appId);
        try {
            // With no stored string, a fresh root is built and setupStatsObjects adds an empty
            // per-app object with all three sections.
            if (TextUtils.isEmpty(stats)) {
                JSONObject statsRoot = new JSONObject();
                setupStatsObjects(appId, statsRoot, statsRoot.optJSONObject(appId), null,
                        null, null);
            } else {

                // The stored layout is {appId: {Upload: {...}, collect: {...},
                // total_nonspon_stats: {...}}}. setupStatsObjects creates each missing level.
                JSONObject statsRoot = new JSONObject(stats);
                JSONObject statsForDevice = statsRoot.optJSONObject(appId);

                JSONObject upload = null;
                JSONObject cached = null;
                JSONObject totalStats = null;

                if (statsForDevice != null) {
                    upload = statsForDevice.optJSONObject(UploadSection.Upload.toString());
                    cached = statsForDevice.optJSONObject(UploadSection.collect.toString());
                    totalStats = statsForDevice.optJSONObject(
                            UploadSection.total_nonspon_stats.toString());
                }

                setupStatsObjects(appId, statsRoot, statsForDevice, upload, cached, totalStats);
            }
        } catch (JSONException e) {
            // If the stored string is not valid JSON, the error is printed and the fields keep
            // their previous values, which are null on a first load.
            e.printStackTrace();
        }
    }

    /**
     * Creates each missing section and puts it into its parent, so new sections become part of the
     * persisted root. The fields then point at the nested objects, so later writes through them
     * reach pendingStats without being attached again.
     */
    private void setupStatsObjects(String appId, JSONObject statsRoot, JSONObject appSpecific,
                                   JSONObject upload, JSONObject cached, JSONObject totalStats)
            throws JSONException {
        if (appSpecific == null) {
            appSpecific = new JSONObject();
            statsRoot.put(appId, appSpecific);
        }

        if (upload == null) {
            upload = new JSONObject();
            appSpecific.put(UploadSection.Upload.toString(), upload);
        }

        if (cached == null) {
            cached = new JSONObject();
            appSpecific.put(UploadSection.collect.toString(), cached);
        }

        if (totalStats == null) {
            totalStats = new JSONObject();
            appSpecific.put(UploadSection.total_nonspon_stats.toString(), totalStats);
        }

        this.pendingStats = statsRoot;
        this.statsRoot = appSpecific;
        this.statsToUpload = upload;
        this.cachedEntries = cached;
        this.totalStats = totalStats;
    }

    /**
     * isNull is true both for an absent key and for an explicit JSON null, so either case reports
     * no stats. A null totalStats also gives false.
     */
    public boolean hasStatsFor(String packageName) {
        return (this.totalStats != null) && !this.totalStats.isNull(packageName);
    }

    /**
     * Reads totalStats[package][connectionType].nonspon_usage, the byte count that recordUsage
     * adds for that network type. A missing level gives 0. Unlike hasStatsFor, it does not check
     * totalStats for null.
     */
    public long getNonSponUsage(String packageName, MetricsTracker.NetworkType connection_type) {

        long usage = 0;
        JSONObject uagePerPackage = this.totalStats.optJSONObject(packageName);

        if (uagePerPackage != null) {
            JSONObject packageParams = uagePerPackage.optJSONObject(
                    connection_type.toString());
            if (packageParams != null) {
                usage = packageParams.optLong(DurationUsageKey.nonspon_usage.toString());
            }
        }
        return usage;
    }

    /**
     * Returns the bytes recordUsage has added for the package across all network types, or 0 when
     * the package has no record.
     */
    public long getTotalNonSponUsage(String packageName) {

        long totalUsage = 0;
        JSONObject totalUsagePackage = this.totalStats.optJSONObject(packageName);

        if (totalUsagePackage != null) {
            totalUsage = totalUsagePackage.optLong(
                    MetricsTracker.EventField.totalNonSponUsage.toString());
        }
        return totalUsage;
    }

    /**
     * Returns the duration in milliseconds that addDuration has summed across all network types,
     * or 0 if the package has no record.
     */
    public long getTotalNonSponDuration(String packageName) {

        long totalDuration = 0;
        JSONObject totalUsagePackage = this.totalStats.optJSONObject(packageName);

        if (totalUsagePackage != null) {
            totalDuration = totalUsagePackage
                    .optLong(DurationUsageKey.total_nonsponsored_duration.toString());
        }
        Logger.info(TAG, packageName + " totalNonSponDuration: " + totalDuration);
        return totalDuration;
    }

    /**
     * Returns the per-network duration that addDuration writes under the network type. It is 0 if
     * either level is missing.
     */
    public long getModeNonSponDuration(String packageName,
                                       MetricsTracker.NetworkType connection_type) {

        long modeDuration = 0;
        JSONObject modePerPackage = this.totalStats.optJSONObject(packageName);

        if (modePerPackage != null) {
            JSONObject packageParams = modePerPackage.optJSONObject(
                    connection_type.toString());
            if (packageParams != null) {
                modeDuration = packageParams.optLong(DurationUsageKey.nonspon_duration.toString());
            }
        }

        Logger.info(TAG, packageName + " totalModeNonSponDuration: " + modeDuration
                + " connection_type: " + connection_type.toString());
        return modeDuration;
    }

    /**
     * Returns the value last written by recordUsage. optInt gives 0 for a missing key, and a
     * missing package also gives 0.
     */
    public int getContentId(String packageName) {
        JSONObject statsForPackage = this.totalStats.optJSONObject(packageName);
        return statsForPackage != null ?
                statsForPackage.optInt(EntryField.contentId.toString()) : 0;
    }

    /**
     * Same lookup as getContentId, for the campaign id that recordUsage stores.
     */
    public int getCampaignId(String packageName) {
        JSONObject statsForPackage = this.totalStats.optJSONObject(packageName);
        return statsForPackage != null ?
                statsForPackage.optInt(EntryField.campaignId.toString()) : 0;
    }

    /**
     * To add the amount of duration that needs to be recorded for a package
     *
     * @param packageName  Name of package to which the amount has to be added
     * @param network_type Type of network for which duration needs to be added
     * @param amount       Amount of duration in milliseconds to be added
     * @throws JSONException
     */
    public void addDuration(String packageName, MetricsTracker.NetworkType network_type,
                            long amount)
            throws JSONException {
        // Locks the totals object so that concurrent addDuration and recordUsage calls do not lose
        // each other's increments.
        synchronized (this.totalStats) {

            JSONObject totalUsagePackage = this.totalStats.optJSONObject(packageName);

            if (totalUsagePackage == null) {
                totalUsagePackage = new JSONObject();
                this.totalStats.put(packageName, totalUsagePackage);
            }

            // The overall duration and the per-network duration grow by the same amount. For
            // example, an old total of 1000 and a network value of 200, plus 500, give 1500 and
            // 700.
            long oldUsage = totalUsagePackage
                    .optLong(DurationUsageKey.total_nonsponsored_duration.toString());
            long newUsage = oldUsage + amount;
            totalUsagePackage.put(DurationUsageKey.total_nonsponsored_duration.toString(), newUsage);

            JSONObject modePerPackage = totalUsagePackage.optJSONObject(network_type.toString());

            if (modePerPackage == null) {
                modePerPackage = new JSONObject();
                totalUsagePackage.put(network_type.toString(), modePerPackage);
            }

            long oldStatsUsage = modePerPackage.optLong(DurationUsageKey.nonspon_duration.toString());
            long newStatsUsage = oldStatsUsage + amount;
            modePerPackage.put(DurationUsageKey.nonspon_duration.toString(), newStatsUsage);
            // Saves while still holding the totals lock. saveStats also takes lock, so both locks
            // are held here.
            saveStats();
        }
    }

    /**
     * To record traffic usage for a package of a particular type of network
     *
     * @param packageName   Name of package to which the usage has to be added
     * @param uplinkBytes   Uplink bytes to be added
     * @param downlinkBytes Downlink bytes to be added
     * @param metered       Whether the traffic went over the mobile network
     * @param campaignId    Campaign id stored for the package
     * @param contentId     Content id stored for the package
     * @throws JSONException
     */
    void recordUsage(String packageName, long uplinkBytes, long downlinkBytes,
                             boolean metered, int campaignId, int contentId) throws JSONException {

        // Unlike addDuration, this does not call saveStats. The new totals reach preferences at
        // the next save.
        synchronized (this.totalStats) {

            JSONObject totalUsagePackage = this.totalStats.optJSONObject(packageName);

            if (totalUsagePackage == null) {
                totalUsagePackage = new JSONObject();
                this.totalStats.put(packageName, totalUsagePackage);
            }

            // Campaign and content ids are overwritten on every call, so the record keeps the ids
            // from the latest traffic.
            totalUsagePackage.put(EntryField.campaignId.toString(), campaignId);
            totalUsagePackage.put(EntryField.contentId.toString(), contentId);

            // The network key depends on the radio and the VPN state. Metered with the VPN not
            // connected gives WWAN_NONSPON, and metered and connected gives WWAN_SPON. Unmetered
            // traffic gives WLAN_NONSPON or WLAN_SPON in the same way.
            MetricsTracker.NetworkType network_type = metered ? (VpnBase.getVpnState() != VpnState.CONNECTED) ? MetricsTracker.NetworkType.WWAN_NONSPON : MetricsTracker.NetworkType.WWAN_SPON :
                    (VpnBase.getVpnState() != VpnState.CONNECTED) ? MetricsTracker.NetworkType.WLAN_NONSPON : MetricsTracker.NetworkType.WLAN_SPON;

            long oldTotalUsage = totalUsagePackage.optLong(
                    MetricsTracker.EventField.totalNonSponUsage.toString());

            // Uplink and downlink are summed into one figure. For example, 100 up and 300 down add
            // 400 to the package total and 400 to the chosen network's nonspon_usage.
            long totalUsage = uplinkBytes + downlinkBytes;
            totalUsagePackage.put(MetricsTracker.EventField.totalNonSponUsage.toString(),
                    (oldTotalUsage + totalUsage));

            JSONObject modePerPackage = totalUsagePackage.optJSONObject(network_type.toString());

            if (modePerPackage == null) {
                modePerPackage = new JSONObject();
                totalUsagePackage.put(network_type.toString(), modePerPackage);
            }

            long oldStatsUsage = modePerPackage.optLong(DurationUsageKey.nonspon_usage.toString());
            long newStatsUsage = oldStatsUsage + totalUsage;
            modePerPackage.put(DurationUsageKey.nonspon_usage.toString(), newStatsUsage);
        }
    }

    /* Persist data to  preferences*/
    public void saveStats() {
        // Serializes the whole root under lock. Until loadStats sets pendingStats, nothing is
        // written.
        synchronized (lock) {
            if (pendingStats != null) {
                preferences.storeString(
                        PreferenceHelper.PrefKey.NON_SPONSORED_STATS, pendingStats.toString(), true);
            }
        }
    }

    public void flushStats() {
        saveStats();
    }

    /*Upload method to upload usage stats to server*/
    public void uploadStats() throws JSONException {

        // startUpload clears uploadAllowed, so once a request has been sent this returns early
        // until the flag is set true again.
        if (!uploadAllowed)
            return;
        //Build String JSON to be posted to the server
        String json = null;
        // Only cached entries with uplink or downlink bytes above zero on wwan or wlan are queued.
        // Entries with no traffic are dropped when the collect section is replaced below.
        Iterator<String> iterator = cachedEntries.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray uploads = statsToUpload.optJSONArray(key);
            JSONObject cached = cachedEntries.optJSONObject(key);
            if (cached != null) {
                Logger.info(TAG, "cached entry for package: " + key
                        + " = " + cached.toString());
                JSONObject wwan = cached.optJSONObject(JsonKey.wwan.toString());
                JSONObject wlan = cached.optJSONObject(JsonKey.wlan.toString());

                if (((wwan != null && (wwan.optLong(JsonKey.uplinkBytes.toString()) > 0 ||
                        wwan.optLong(JsonKey.downlinkBytes.toString()) > 0))) ||
                        ((wlan != null && (wlan.optLong(JsonKey.uplinkBytes.toString()) > 0 ||
                                wlan.optLong(JsonKey.downlinkBytes.toString()) > 0)))) {
                    if (uploads == null) {
                        uploads = new JSONArray();
                    }
                    // The entry is added after any entries already queued for the package, such as
                    // ones merged back by mergeBackup.
                    uploads.put(cached);
                    statsToUpload.put(key, uploads);
                }
            }
        }

        // The new collect object is also put into statsRoot. Assigning the field alone would leave
        // the old entries in the saved root.
        cachedEntries = new JSONObject();
        statsRoot.put(UploadSection.collect.toString(), cachedEntries);
        final String uploadedJson;
        // The queue is captured as a string before it is replaced, so the exact entries sent can
        // be handed to mergeBackup. The emptied Upload section is attached again for the same
        // reason as collect.
        if (statsToUpload.length() > 0) {
            json = buildUploadJson(statsToUpload);
            uploadedJson = statsToUpload.toString();
            statsToUpload = new JSONObject();
            statsRoot.put(UploadSection.Upload.toString(), statsToUpload);
        } else {
            uploadedJson = null;
        }
        //save the new stats to preferences
        saveStats();
        // buildUploadJson returns null when no queued entry has positive bytes or when a JSON
        // error occurs, and in that case no request is sent.
        if (!TextUtils.isEmpty(json)) {
            Logger.info(TAG, "uploaded json");
            startUpload(json, uploadedJson);
        }
    }

    /**
     * Clears uploadAllowed before posting. The response handler gets the current activity and its
     * dialog manager when an activity exists, plus the read timeout and the backup string.
     */
    private void startUpload(String json, final String backupIncaseOfFail) {

        uploadAllowed = false;
        try {
            if (false) {
                throw (InterruptedException) null;
            }
            // This is -1 when the configured timeout is missing or not a number.
            int readTimeoutMs = getReadTimeoutMs();
            UsageResponseHandler handler = new UsageResponseHandler(this, null, BaseFreewayApplication2.currentActivity == null ? null : BaseFreewayApplication2.currentActivity.dialogManager,
                            BaseFreewayApplication2.currentActivity, true,
                            readTimeoutMs,
                            backupIncaseOfFail
                    );

            WebApiClient.RequestConfig config = new WebApiClient.RequestConfig(preferences, false, false);
            WebApiClient.postSetUsageStats(handler, json, config, true, readTimeoutMs);

        } catch (InterruptedException e) {
            uploadAllowed = true;
            e.printStackTrace();
        }
    }

    /**
     * Reports the error only when a callback is given and the enableSetUsageApiLogs config reads
     * as "true" in any letter case.
     */
    final void onUploadResult(final ApiRequestCallback<JSONObject> callback,
                              final ParseResult<JSONObject> jsonParseResult,
                              final int statusCode, final Throwable throwable, final int id){
        if (isSetUsageApiLogsEnabled() && callback != null) {
            callback.reportApiErrorWithCode(jsonParseResult, statusCode,
                    throwable, id);
        }
    }

    /**
     * Adds the entries of a queue snapshot back into the current Upload section, after the entries
     * already there.
     */
    final void mergeBackup(String backupIncaseOfFail) {
        //Merge with failed backup from prefs
        Logger.info(TAG, " backupIncaseOfFail: " + backupIncaseOfFail);
        Logger.info(TAG, " mNonSponsoredToBeUploadedStatsObj : "
                + statsToUpload.toString());

        // Locks whichever statsToUpload object is current on entry. Because uploadStats swaps in a
        // new object, a later swap is not excluded by this lock.
        synchronized (statsToUpload) {

            try {

                // If the backup is not valid JSON nothing is merged, but the stats are still saved
                // below.
                JSONObject upload = new JSONObject(backupIncaseOfFail);
                Iterator<String> iterator = upload.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    JSONArray backupEntries = upload.optJSONArray(key);

                    if ((backupEntries != null) && ( backupEntries.length() > 0 )) {
                        // Entries for packages present in the backup does not have any entry in the
                        // current stats
                        JSONArray uploads = statsToUpload.optJSONArray(key);
                        // A new array is put into the section before it is filled, so the entries
                        // appended to it are stored.
                        if (uploads == null) {
                            uploads = new JSONArray();
                            statsToUpload.put(key, uploads);
                        }

                        // Copy all entries of backup to the current stats
                        for(int i=0; i<backupEntries.length(); i++) {
                            uploads.put(backupEntries.optJSONObject(i));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //save the new stats to preferences
            saveStats();
        }
    }

    /**
     * Builds {campaignUsage: {nonSponsoredUsage: {wwan: [...], wlan: [...]}}, token: authToken}
     * from every queued entry. It returns null when no entry has traffic.
     */
    private String buildUploadJson(JSONObject mNonSponsoredToBeUploadedStatsObj2)  {

        String json = null;
        JSONObject body = new JSONObject();

        JSONObject campaignUsage = new JSONObject();
        JSONObject nonSponsoredUsage = new JSONObject();

        JSONArray wwanArray = new JSONArray();
        JSONArray wlanArray = new JSONArray();

        try {
            Iterator<String> iterator = mNonSponsoredToBeUploadedStatsObj2.keys();
            while (iterator.hasNext()) {
                JSONArray entries = mNonSponsoredToBeUploadedStatsObj2.optJSONArray(iterator.next());
                if ((entries != null) && (entries.length() > 0)) {

                    for (int j=0; j<entries.length(); j++) {
                        // getJSONObject throws for an element that is not an object. That aborts
                        // the whole build, and the catch below leaves json null.
                        JSONObject usage = entries.getJSONObject(j);

                        if (usage != null) {
                            JSONObject wwanJson =
                                    usage.optJSONObject(JsonKey.wwan.toString());
                            JSONObject wlanJson =
                                    usage.optJSONObject(JsonKey.wlan.toString());

                            // An entry with traffic on both networks adds to both arrays. A
                            // network with zero uplink and zero downlink bytes is left out.
                            if ((wwanJson != null) && ((wwanJson.optLong(
                                    JsonKey.uplinkBytes.toString()) > 0) ||
                                    (wwanJson.optLong(
                                            JsonKey.downlinkBytes.toString()) > 0))) {
                                // Append to wwan entry
                                wwanArray = accumulateUsage(wwanArray, usage, wwanJson);
                            }

                            if ((wlanJson != null) && ((wlanJson.optLong(
                                    JsonKey.uplinkBytes.toString()) > 0) ||
                                    (wlanJson.optLong(
                                            JsonKey.downlinkBytes.toString()) > 0))) {
                                // Append to wlan entry
                                wlanArray = accumulateUsage(wlanArray, usage, wlanJson);
                            }
                        }
                    }
                }
            }

            // Both wwan and wlan are written even when one of the arrays is empty.
            if (wwanArray.length() > 0 || wlanArray.length() > 0) {

                nonSponsoredUsage.put(JsonKey.wwan.toString(), wwanArray);
                nonSponsoredUsage.put(JsonKey.wlan.toString(), wlanArray);

                campaignUsage.put(JsonKey.nonSponsoredUsage.toString(), nonSponsoredUsage);
                body.put(JsonKey.campaignUsage.toString(), campaignUsage);
                body.put(JsonKey.token.toString(), preferences.getStringValue(
                        PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true));
                json = body.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Merges one entry's bytes for one network into the array element with the same campaignId and
     * purchaseId. If none matches, it creates that element. It returns the same array.
     */
    private JSONArray accumulateUsage(JSONArray array, JSONObject usage, JSONObject connection) throws JSONException {
        JSONObject entryForRadio = null;

        // See if already an entry for this campaign exists
        for (int i=0; i<array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            // Missing ids read as 0 through optInt, so entries without a purchaseId match each
            // other by campaignId alone.
            if ((jsonObject != null) &&
                    (jsonObject.optInt(EntryField.campaignId.toString()) ==
                            usage.optInt(EntryField.campaignId.toString())) &&
                    (jsonObject.optInt(EntryField.purchaseId.toString()) ==
                            usage.optInt(EntryField.purchaseId.toString()))) {
                entryForRadio = jsonObject;
                break;
            }
        }

        if (entryForRadio == null) {
            // Create entry for this campaign
            entryForRadio = new JSONObject();
            entryForRadio.put(EntryField.campaignId.toString(), usage.optInt(
                    EntryField.campaignId.toString()));
            // purchaseId is only written for in-app products. The timestamp comes from the entry
            // that creates the element and is not updated by later matches.
            if (usage.optBoolean(EntryField.isInAppProduct.toString())) {
                entryForRadio.put(EntryField.purchaseId.toString(), usage.optInt(
                        EntryField.purchaseId.toString()));
            }

            entryForRadio.put(JsonKey.timestamp.toString(), usage.optString(
                    JsonKey.timestamp.toString()));

            array.put(entryForRadio);
        }

        // Now accumulate target stuff
        // Add the offerId node to entry for this radio
        JSONObject usageForOfferId = entryForRadio.optJSONObject(JsonKey.usage.toString());

        if (usageForOfferId == null) {
            usageForOfferId = new JSONObject();
            entryForRadio.put(JsonKey.usage.toString(), usageForOfferId);
        }

        // Add a contentId node if not already
        JSONObject usageForPackage = usageForOfferId.optJSONObject(
                usage.optString(EntryField.contentId.toString()));

        // Bytes are grouped under usage by the entry's contentId. For example, two wwan entries
        // for campaign 7 and content 3, with 10 up/20 down and 5 up/1 down, end as {campaignId: 7,
        // usage: {"3": {downlinkBytes: 21, uplinkBytes: 15}}}.
        if (usageForPackage == null) {
            usageForPackage = new JSONObject();
            usageForOfferId.put(
                    usage.optString(EntryField.contentId.toString()), usageForPackage);
        }

        usageForPackage.put(JsonKey.downlinkBytes.toString(),
                usageForPackage.optLong(JsonKey.downlinkBytes.toString())
                        + connection.optLong(JsonKey.downlinkBytes.toString()));
        usageForPackage.put(JsonKey.uplinkBytes.toString(),
                usageForPackage.optLong(JsonKey.uplinkBytes.toString())
                        + connection.optLong(JsonKey.uplinkBytes.toString()));

        return array;
    }

    /**
     * Does nothing when the upload frequency is 0 or less. Otherwise it queues a UsageSaveTask on
     * the single-thread executor, after any task already waiting.
     */
    public void submitCampaignUpdates(Map<String, CatalogManager.CampaignRef> campaigns) {

        if (!isUploadEnabled()) {
            return;
        }

        executor.submit(new UsageSaveTask(this, campaigns));
    }

    /**
     * Converts the configured seconds to milliseconds; for example, "30" gives 30000.
     */
    private int getReadTimeoutMs() {
        int timeout = -1;
        try {
            timeout = Integer.parseInt(settings.getConfig(
                    ConfigParamController.ConfigKey.apiReadTimeOutInSec)) * 1000;

        } catch (NumberFormatException ex) {
            Logger.info(TAG, "exception: " + ex.getMessage());
        }

        return timeout;
    }

    // Queues the cached entries of the given packages for upload
    void moveCachedToUpload(Set<String> packageNames) throws JSONException {
        // Queues the cached entry object itself and leaves it in the collect section. The refresh
        // methods then put a new object in the cache, so their later writes do not reach the
        // queued entry.
        for (String packageName : packageNames) {
            JSONArray uploads = statsToUpload.optJSONArray(packageName);
            if (uploads == null) {
                uploads = new JSONArray();
            }
            uploads.put(cachedEntries.optJSONObject(packageName));
            statsToUpload.put(packageName, uploads);
        }
    }

    /**
     * Writes entries with isActive true and isHistory false. An existing cached entry is replaced
     * when it is marked isHistory or its campaignId differs. The old entry is queued for upload
     * after whatever was queued for the package.
     */
    void refreshHistoryEntries(Set<String> jsonKeysToCheck,
                                       Map<String, CatalogManager.CampaignRef> campaignMap) throws JSONException {
        // Each campaign package is removed from jsonKeysToCheck once its cached entry exists or is
        // refreshed. A package that had no cached entry gets a new one, but because of continue it
        // stays in the set.
        for (Map.Entry<String, CatalogManager.CampaignRef> entry : campaignMap.entrySet()) {
            JSONObject cachedUsage = cachedEntries.optJSONObject(entry.getKey());
            CatalogManager.CampaignRef offer = entry.getValue();
            if (cachedUsage == null) {
                JSONObject jsonObject = new JSONObject();
                fillCampaignEntry(offer, jsonObject, entry.getKey(), false);
                continue;
            } else if (cachedUsage.optBoolean(EntryField.isHistory.toString()) ||
                    (cachedUsage.optInt(EntryField.campaignId.toString())
                                    != offer.campaignId)) {
                moveCachedToUpload(Collections.singleton(entry.getKey()));
                JSONObject jsonObject = new JSONObject();
                fillCampaignEntry(offer, jsonObject, entry.getKey(), false);
            }
            jsonKeysToCheck.remove(entry.getKey());
        }
    }

    /**
     * Mirrors refreshHistoryEntries but writes entries with isActive false and isHistory true. A
     * cached entry is replaced, and the old one queued first, when it is marked isActive or its
     * campaignId differs.
     */
    void refreshActiveEntries(Set<String> jsonKeysToCheck,
                                      Map<String, CatalogManager.CampaignRef> campaignMap)
            throws JSONException {
        for (Map.Entry<String, CatalogManager.CampaignRef> entry : campaignMap.entrySet()) {
            JSONObject cachedUsage = cachedEntries.optJSONObject(entry.getKey());
            CatalogManager.CampaignRef offer = entry.getValue();
            if (cachedUsage == null) {
                JSONObject jsonObject = new JSONObject();
                fillCampaignEntry(offer, jsonObject, entry.getKey(), true);
                continue;
            } else if (cachedUsage.optBoolean(EntryField.isActive.toString()) ||
                    (cachedUsage.optInt(EntryField.campaignId.toString()) !=
                            offer.campaignId)) {
                moveCachedToUpload(Collections.singleton(entry.getKey()));
                JSONObject jsonObject = new JSONObject();
                fillCampaignEntry(offer, jsonObject, entry.getKey(), true);
            }
            jsonKeysToCheck.remove(entry.getKey());
        }
    }

    /**
     * Fills the cached entry of a package with the data of its campaign
     *
     * @param node This will be filled with the data
     * @throws JSONException
     */
    private void fillCampaignEntry(CatalogManager.CampaignRef campaignRef, JSONObject node, String packageName,
                                   boolean history) throws JSONException {
        node.put(EntryField.campaignId.toString(), campaignRef.campaignId);
        node.put(EntryField.contentId.toString(), campaignRef.offerId);
        node.put(EntryField.isInAppProduct.toString(), campaignRef.inApp);
        if (campaignRef.inApp) {
            node.put(EntryField.purchaseId.toString(), campaignRef.groupId);
        }

        // Free data mode is only looked up for entries that are not history; history entries
        // always store false.
        boolean isSelectedForApp = history ? false :
                PerAppVpnStateChecker.getInstance().isAllowedForVpn(packageName);

        node.put(EntryField.isFreedataModeOn.toString(), isSelectedForApp);
        node.put(EntryField.isActive.toString(), !history);
        node.put(EntryField.isHistory.toString(), history);

        // Replaces any earlier entry for the package in the collect section.
        cachedEntries.put(packageName, node);
    }

    /**
     * Returns a copy of the cached package names, so callers can remove names from it without
     * changing the cache.
     */
    final Set<String> getCachedPackages() {
        Set<String> jsonKeysToCheck = new HashSet<>();
        Iterator<?> iterator = cachedEntries.keys();
        while (iterator.hasNext()) {
            jsonKeysToCheck.add((String) iterator.next());
        }

        return jsonKeysToCheck;
    }

    /**
     * Ignores null or empty names and packages with no cached entry. uploadInProgress is read
     * outside the lock, then set inside it before the TrafficUsageUpdater task is queued.
     */
    public void uploadStats(String packageName) {

        if (!TextUtils.isEmpty(packageName)) {

            if (!isUploadEnabled()) {
                return;
            }

            if (!uploadInProgress) {
                // Upload initiate
                synchronized (lock) {
                    if (cachedEntries.has(packageName)) {
                        uploadInProgress = true;
                        executor.submit(new TrafficUsageUpdater(this, packageName));
                    }
                }
            }
        }
    }

    /**
     * Uploads are on only when the configured frequency in seconds is above zero.
     */
    private boolean isUploadEnabled() {
        return getUploadFrequency() > 0;
    }

    private boolean isSetUsageApiLogsEnabled() {
        return Boolean.parseBoolean(settings.getConfig(
                ConfigParamController.ConfigKey.enableSetUsageApiLogs));
    }

    /**
     * The value is in seconds, and the MyData key is used when BrandConfig.isMyData(). A
     * missing or non-numeric value gives 0, which disables uploads.
     */
    final long getUploadFrequency() {
        long interval = 0;

        try {
            interval = Long.parseLong(settings.getConfig(BrandConfig.isMyData()
                    ? ConfigParamController.ConfigKey.nonSponUsageUploadFrequencyInSecMD
                    : ConfigParamController.ConfigKey.nonSponUsageUploadFrequencyInSec));
        } catch (NumberFormatException ex) {
            Logger.info(TAG, "exception: " + ex.getMessage());
        }

        return interval;
    }

    /**
     * Keys inside a package's totals record.
     */
    enum DurationUsageKey {nonspon_usage, nonspon_duration, total_nonsponsored_duration}

    /**
     * Keys of a cached entry and of the per-campaign elements in the request body.
     */
    enum EntryField {
        campaignId,
        contentId,
        packageName,
        purchaseId,
        isInAppProduct,
        isActive,
        isFreedataModeOn,
        isHistory
    }

    /**
     * Section names under the per-app object in the stored JSON.
     */
    enum UploadSection {Upload, collect, total_nonspon_stats}

    /**
     * Keys for per-network byte counts in cached entries and for the request body.
     */
    enum JsonKey {
        previousTxByte, previousRxByte, downlinkBytes, uplinkBytes,
        timestamp, wwan, wlan, usage, nonSponsoredUsage,
        campaignUsage, token
    }
}
