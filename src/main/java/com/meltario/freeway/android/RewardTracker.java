/*
 * Tracks per-package install rewards and reports each to the server once its goal is met. Each
 * reward is a JSONObject in the rewards map, keyed by package plus the stored phone number, and
 * the whole map is saved to preferences after changes. addReward seeds a reward and processReward
 * dispatches it by type: CPA converts at once, CPA_DATA adds traffic since the last sample,
 * CPA_TIME adds time between closely spaced calls. Reaching the goal sets
 * isConversionApiInProcess, saves, and calls sendConversion. ConversionUrlCallback then marks the
 * reward completed or clears that flag. initialize must run before any key can be built.
 */
package com.meltario.freeway.android;

import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.WebApiClient;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardTracker implements Injector.Component {
    /**
     * Shared with ConversionUrlCallback so both log under one module tag.
     */
    protected static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "RewardCompletionTracker");
    /**
     * Called by ConversionUrlCallback after a successful conversion; may be null, which that
     * caller checks.
     */
    RewardListener listener;
    /**
     * Package whose reward changeCurrentPackage settles when a different package is named; null or
     * empty means there is nothing to settle.
     */
    String currentPackageName;
    Context context;
    /**
     * Maps each buildRewardKey key to that reward's JSON state. It is also the lock for map edits
     * and saves, and loadRewards replaces it with the parsed saved copy.
     */
    JSONObject rewards = new JSONObject();
    /**
     * Wall-clock time of the last CPA_TIME sample; 0 means no sample yet, so the next call only
     * starts the clock.
     */
    long lastUsedTimeMillis = 0;
    private RewardType[] rewardTypes;
    private PreferenceHelper preferences;
    /**
     * Bounds on the gap between two time samples: a gap above 3000 ms or below 0 ms counts as
     * clock tampering and adds no time.
     */
    private int maxElapsedMillis = 3000, minElapsedMillis = 0;
    /**
     * Obtained only on API 23 and up; on older versions they stay null when passed to the traffic
     * lookup.
     */
    private NetworkStatsManager networkStatsManager;
    private TelephonyManager telephonyManager;
    /**
     * Limits the clock-tamper report to one per tracked package session; changeCurrentPackage
     * clears it.
     */
    boolean overclockReported = false;

    {
        // Cached because values() builds a new array on each call; it is indexed by the stored
        // rewardType ordinal.
        rewardTypes = RewardType.values();
    }

    /**
     * Clears the in-process flag after a failed or interrupted send so the next processReward can
     * try again. Does nothing when the reward is unknown or no key can be built.
     */
    final void resetConversionState(String packageName) {
        JSONObject rewardObj = getRewardObject(packageName);
        if (rewardObj != null) {
            try {
                rewardObj.put(RewardJsonKey.isConversionApiInProcess.toString(), false);
                updateReward(packageName, rewardObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Settles the outgoing package's reward with isAppOpening false, then resets the time sample
     * and the tamper flag. Returns true whenever a current package exists and differs from
     * packageName ignoring case, even when no key can be built. It does not itself change
     * currentPackageName.
     */
    final boolean changeCurrentPackage(String packageName) {
        boolean success = false;
        if (!TextUtils.isEmpty(currentPackageName) && !packageName.equalsIgnoreCase(currentPackageName)) {
            String currentKey = buildRewardKey(currentPackageName);
            if (!TextUtils.isEmpty(currentKey)) {
                JSONObject obj = rewards.optJSONObject(currentKey);
                if (obj != null)
                    processReward(obj, false);
                lastUsedTimeMillis = 0;
                overclockReported = false;
            }
            success = true;
        }
        return success;
    }

    /**
     * Zeroes the progress counters, clears the in-process flag, sets isCompleted and saves; an
     * unknown reward is skipped silently. Later samples on a completed reward still count but
     * never send again.
     */
    final void markCompleted(String packageName) throws JSONException {
        String key = buildRewardKey(packageName);
        if (!TextUtils.isEmpty(key)) {
            synchronized (rewards) {
                if (!rewards.isNull(key)) {
                    JSONObject rewardObj = rewards.optJSONObject(key);
                    rewardObj.put(RewardJsonKey.dataConsumed.toString(), 0);
                    rewardObj.put(RewardJsonKey.totalConsumeDataTillPreviousSession.toString(), 0);
                    rewardObj.put(RewardJsonKey.previousTimeElapsedStats.toString(), 0);
                    rewardObj.put(RewardJsonKey.timeElapsed.toString(), 0);
                    rewardObj.put(RewardJsonKey.isConversionApiInProcess.toString(), false);
                    rewardObj.put(RewardJsonKey.previousTrafficStats.toString(), 0);
                    rewardObj.put(RewardJsonKey.isCompleted.toString(), true);
                    saveRewards();
                }
            }
        }
    }

    /**
     * The phone number is part of the key, so each number gets its own reward per package; package
     * pkg with number N gives pkg-N. Returns null before initialize or when either part is empty,
     * and every caller then skips its work.
     */
    final String buildRewardKey(String packageName) {
        if (preferences != null) {
            String pNumber = preferences.getStringValue(PrefKey.PHONE_NUMBER, true);
            if (!TextUtils.isEmpty(pNumber) && !TextUtils.isEmpty(packageName)) {
                return packageName + "-" + pNumber;
            }
        }
        return null;
    }

    private JSONObject getRewardObject(String packageName) {
        JSONObject reward = null;
        String key = buildRewardKey(packageName);
        if (!TextUtils.isEmpty(key)) {
            reward = rewards.optJSONObject(key);
        }
        return reward;
    }

    /**
     * A conversion marked in process when the state was saved cannot still be pending after a
     * reload, so each flag is cleared and the result saved back.
     */
    private void loadRewards() {
        String string = preferences.getStringValue(PrefKey.ALL_TYPE_REWARDS, true);
        if (!TextUtils.isEmpty(preferences.getStringValue(PrefKey.MELTARIO_REWARD_ID_TO_CONVERSION_URL_JSON, true))) {
            preferences.storeString(PrefKey.MELTARIO_REWARD_ID_TO_CONVERSION_URL_JSON, null, true);
        }
        // If the saved text fails to parse, rewards keeps its previous, initially empty, contents.
        try {
            if (!TextUtils.isEmpty(string)) {
                rewards = new JSONObject(string);
                Iterator<String> keys = rewards.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    JSONObject rewardObject = rewards.optJSONObject(key);
                    rewardObject.put(RewardJsonKey.isConversionApiInProcess.toString(), false);
                }
                saveRewards();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole map on each save; the lock stops a concurrent put from changing it
     * mid-serialization.
     */
    private void saveRewards() {
        synchronized (rewards) {
            preferences.storeString(PrefKey.ALL_TYPE_REWARDS, rewards.toString(), true);
        }
    }

    /**
     * Adds the gap since the previous call to timeElapsed, capped at totalTimeToElapse. Example:
     * previous sample 10000 and now 11500 adds 1500 ms; now 15000 is a 5000 ms gap, over the 3000
     * limit, so it is reported and adds nothing. Calls must come at most 3 s apart to count.
     */
    private void trackUsageTime(String packageName, JSONObject rewardObj) throws JSONException {
        Logger.info(logTag, "package name: " + packageName);
        // isFirstTime stays true only when an earlier sample exists; the first sample sets the
        // clock and gives a zero gap, so the gap check is skipped.
        boolean isFirstTime = true;

        if (lastUsedTimeMillis == 0) {
            lastUsedTimeMillis = System.currentTimeMillis();
            isFirstTime = false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long appUsedTimeElapsedInMillis = currentTimeMillis - lastUsedTimeMillis;
        if (isFirstTime && appUsedTimeElapsedInMillis != 0 && (appUsedTimeElapsedInMillis > maxElapsedMillis || appUsedTimeElapsedInMillis < minElapsedMillis)) {
            Logger.info(logTag, "Overclocked :: appUsedTimeElapsedInMillis : " + appUsedTimeElapsedInMillis);
            if (!overclockReported) {
                AbuseTracker.getInstance(context).reportClockTampered(true);
                overclockReported = true;
            }
            appUsedTimeElapsedInMillis = 0;
        }
        long totalTimeElapsedInMillis = rewardObj.optLong(RewardJsonKey.timeElapsed.toString()) + appUsedTimeElapsedInMillis;
        // A completed reward keeps counting time in memory but skips the cap, the save and the
        // send.
        if (rewardObj.optBoolean(RewardJsonKey.isCompleted.toString(), false)) {
            rewardObj.put(RewardJsonKey.timeElapsed.toString(), totalTimeElapsedInMillis);
            lastUsedTimeMillis = currentTimeMillis;
            return;
        }
        long totalTimeToElapse = rewardObj.optLong(RewardJsonKey.totalTimeToElapse.toString());
        if (totalTimeElapsedInMillis >= totalTimeToElapse)
            totalTimeElapsedInMillis = totalTimeToElapse;
        rewardObj.put(RewardJsonKey.timeElapsed.toString(), totalTimeElapsedInMillis);
        Logger.info(logTag, "timeElapsed: " + totalTimeElapsedInMillis);
        // While a send is in flight, the capped total is written into the object but not saved,
        // and no second send starts.
        if (!rewardObj.optBoolean(RewardJsonKey.isConversionApiInProcess.toString())) {
            if (totalTimeElapsedInMillis >= totalTimeToElapse) {
                String conversionUrl = rewardObj.optString(RewardJsonKey.conversionUrl.toString());
                boolean isSponsoredReward = rewardObj.optBoolean(RewardJsonKey.isSponsoredReward.toString());
                // The flag is saved before the request, so a repeat sample during the request
                // cannot start a second send.
                rewardObj.put(RewardJsonKey.isConversionApiInProcess.toString(), true);
                updateReward(packageName, rewardObj);
                sendConversion(packageName, conversionUrl, rewardObj.optString(RewardJsonKey.serverSignature.toString()), isSponsoredReward);
            } else {
                updateReward(packageName, rewardObj);
            }
        }
        lastUsedTimeMillis = currentTimeMillis;
    }

    /**
     * Saves only a non-empty object for a non-empty package. The object is stored by reference, so
     * later edits to it change the map entry directly.
     */
    private void updateReward(String packageName, JSONObject rewardObj) {
        if (!TextUtils.isEmpty(packageName) && rewardObj != null && rewardObj.keys().hasNext()) {
            Logger.info(logTag, "packageName=>" + packageName + " rewardObj=>" + rewardObj.toString());
            putReward(packageName, rewardObj);
            saveRewards();
        }
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize() {
        context = AppContext.getContext();
        preferences = Injector.get(PreferenceHelper.class);
        loadRewards();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    /**
     * The put is skipped silently when no key can be built.
     */
    private void putReward(String packageName, JSONObject rewardObject) {
        String key;
        try {
            key = buildRewardKey(packageName);
            if (!TextUtils.isEmpty(key) && rewardObject != null) {
                synchronized (rewards) {
                    rewards.put(key, rewardObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeReward(String packageName) {
        String key = buildRewardKey(packageName);
        if (!TextUtils.isEmpty(key)) {
            synchronized (rewards) {
                if (!rewards.isNull(key)) {
                    rewards.remove(key);
                    saveRewards();
                }
            }
        }
    }

    /**
     * Rewrites the reward only when none exists or its type or id changed, so adding the same
     * reward again keeps its progress. The traffic baseline is the package's current usage, so
     * only later data counts. An existing object is updated in place, so fields not set here, such
     * as isCompleted, keep their old values.
     */
    public void addReward(RewardInfo info) {
        if (info == null || TextUtils.isEmpty(info.packageName))
            return;
        JSONObject rewardObject;
        try {
            rewardObject = getRewardObject(info.packageName);
            if (rewardObject == null || rewardObject.optInt(RewardJsonKey.rewardType.toString()) != info.rewardType.ordinal() || rewardObject.optInt(RewardJsonKey.rewardId.toString()) != info.rewardId) {
                if (rewardObject == null)
                    rewardObject = new JSONObject();
                rewardObject.put(RewardJsonKey.rewardId.toString(), info.rewardId);
                rewardObject.put(RewardJsonKey.contentId.toString(), info.contentId);
                rewardObject.put(RewardJsonKey.packageName.toString(), info.packageName);
                rewardObject.put(RewardJsonKey.conversionUrl.toString(), info.conversionUrl);
                rewardObject.put(RewardJsonKey.playStoreUrl.toString(), info.playStoreUrl);
                rewardObject.put(RewardJsonKey.rewardType.toString(), info.rewardType.ordinal());
                rewardObject.put(RewardJsonKey.totalDataToConsume.toString(), info.totalDataToConsume);
                rewardObject.put(RewardJsonKey.dataConsumed.toString(), 0);
                rewardObject.put(RewardJsonKey.previousTrafficStats.toString(), getDataUsage(info.packageName));
                rewardObject.put(RewardJsonKey.totalTimeToElapse.toString(), info.totalTimeToElapse);
                rewardObject.put(RewardJsonKey.timeElapsed.toString(), 0);
                rewardObject.put(RewardJsonKey.previousTimeElapsedStats.toString(), 0);
                rewardObject.put(RewardJsonKey.isAppInstalledAndOpened.toString(), false);
                rewardObject.put(RewardJsonKey.isConversionApiInProcess.toString(), false);
                rewardObject.put(RewardJsonKey.isAllowStoreSignedOnly.toString(), info.allowStoreSignedOnly);
                rewardObject.put(RewardJsonKey.serverSignature.toString(), info.serverSignature);
                rewardObject.put(RewardJsonKey.isSponsoredReward.toString(), info.sponsored);
                updateReward(info.packageName, rewardObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A CPA reward needs no progress: the first processing sends the conversion unless the reward
     * is completed or a send is already in flight.
     */
    private void processCpaReward(String packageName, JSONObject rewardObject) throws JSONException {
        boolean isConversionApiInProcess = rewardObject.optBoolean(RewardJsonKey.isConversionApiInProcess.toString());
        if (rewardObject.optBoolean(RewardJsonKey.isCompleted.toString(), false))
            return;
        if (!isConversionApiInProcess) {
            boolean isSponsoredReward = rewardObject.optBoolean(RewardJsonKey.isSponsoredReward.toString());
            String conversionUrl = rewardObject.optString(RewardJsonKey.conversionUrl.toString());
            rewardObject.put(RewardJsonKey.isConversionApiInProcess.toString(), true);
            updateReward(packageName, rewardObject);
            sendConversion(packageName, conversionUrl, rewardObject.optString(RewardJsonKey.serverSignature.toString()), isSponsoredReward);
        }
    }

    /**
     * Returns 0 when getAppUid gives -1.
     */
    private long getDataUsage(String packageName) {
        long dataUsage = 0;
        int uid = AppUtils.getAppUid(packageName);
        if (uid != -1)
            dataUsage = AppUtils.getUidTrafficTotal(uid, networkStatsManager, telephonyManager);
        return dataUsage;
    }

    /**
     * Each call starts a new ConfigLoadThread, so the work runs off the caller's thread.
     */
    public void requestConversion(String packageName, boolean isAppOpening) {
        new ConfigLoadThread(this, packageName, isAppOpening).start();
    }

    /**
     * Store-signed rewards need an authentic package first: a cached false stops processing, and
     * with no cached result the full check runs and must pass. The time sample is reset after CPA
     * and CPA_DATA so a later CPA_TIME reward starts fresh.
     */
    void processReward(JSONObject rewardObject, boolean isAppOpening) {
        try {
            String packageName = rewardObject.optString(RewardJsonKey.packageName.toString());
            int rewardType = rewardObject.optInt(RewardJsonKey.rewardType.toString());
            final boolean isAllowStoreSignedOnly = rewardObject.optBoolean(RewardJsonKey.isAllowStoreSignedOnly.toString());
            if (isAllowStoreSignedOnly) {
                final Boolean cachedResult = (Boolean) AbuseTracker.getInstance(context).getCachedResult(packageName);
                if (cachedResult == null) {
                    if (!AbuseTracker.getInstance(context).checkPackageAuthentic(packageName, rewardObject.optInt(RewardJsonKey.rewardId.toString()), true))
                        return;
                } else if (!cachedResult) {
                    return;
                }
            }
            // A missing rewardType reads as 0, which is CPA; an out-of-range ordinal throws and is
            // caught by the general catch below.
            switch (rewardTypes[rewardType]) {
                case CPA:
                    processCpaReward(packageName, rewardObject);
                    lastUsedTimeMillis = 0;
                    break;
                case CPA_DATA:
                    processDataReward(packageName, rewardObject, isAppOpening);
                    lastUsedTimeMillis = 0;
                    break;
                case CPA_TIME:
                    //When processing reward save timeMills
                    trackUsageTime(packageName, rewardObject);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds traffic since the last baseline and then makes the current reading the new baseline.
     * Example: baseline 5000 and current 7500 adds 2500; a current 1200 below a baseline of 5000
     * is taken as a counter reset and adds the whole 1200. A baseline of 0 adds nothing and only
     * sets the baseline.
     */
    private void processDataReward(String packageName, JSONObject rewardObject, boolean isAppOpening) throws JSONException {
        long previousDataStats = rewardObject.optLong(RewardJsonKey.previousTrafficStats.toString());
        long totalDataToConsume = rewardObject.optLong(RewardJsonKey.totalDataToConsume.toString());
        long dataConsumed = rewardObject.optLong(RewardJsonKey.dataConsumed.toString());
        long currentDataStats = getDataUsage(packageName);
        // On app open, the total consumed so far is kept as the previous-session mark.
        if (isAppOpening)
            rewardObject.put(RewardJsonKey.totalConsumeDataTillPreviousSession.toString(), dataConsumed);
        if (previousDataStats == 0)
            dataConsumed = dataConsumed > 0 ? dataConsumed : 0;
        else if (currentDataStats >= previousDataStats) {
            dataConsumed += (currentDataStats - previousDataStats);
        } else {
            dataConsumed += currentDataStats;
        }
        rewardObject.put(RewardJsonKey.previousTrafficStats.toString(), currentDataStats);
        if (rewardObject.optBoolean(RewardJsonKey.isCompleted.toString(), false)) {
            rewardObject.put(RewardJsonKey.dataConsumed.toString(), dataConsumed);
            return;
        }
        // Capping keeps dataConsumed from going past totalDataToConsume once the goal is reached.
        if (dataConsumed >= totalDataToConsume)
            dataConsumed = totalDataToConsume;
        rewardObject.put(RewardJsonKey.dataConsumed.toString(), dataConsumed);

        if (!rewardObject.optBoolean(RewardJsonKey.isConversionApiInProcess.toString())) {
            if (dataConsumed >= totalDataToConsume) {
                boolean isSponsoredReward = rewardObject.optBoolean(RewardJsonKey.isSponsoredReward.toString());
                String conversionUrl = rewardObject.optString(RewardJsonKey.conversionUrl.toString());
                rewardObject.put(RewardJsonKey.isConversionApiInProcess.toString(), true);
                updateReward(packageName, rewardObject);
                sendConversion(packageName, conversionUrl, rewardObject.optString(RewardJsonKey.serverSignature.toString()), isSponsoredReward);
            } else {
                updateReward(packageName, rewardObject);
            }
        }
    }

    /**
     * Appends the anchor times, the client clock and the authenticity result; sponsored rewards
     * also get status=PARTIAL. Parameters are joined with '&', so the stored conversion URL must
     * already have a query part. The reply goes to ConversionUrlCallback, which uses the current
     * activity's dialog manager when there is one.
     */
    private void sendConversion(String packageName, String conversionUrl, final String checksum, boolean isSponsoredReward) {
        try {
            Logger.info(logTag, "packageName: " + packageName + "conversionUrl " + conversionUrl + " , isSponsoredReward: " + isSponsoredReward);
            RewardInfo info = getReward(packageName);
            // -1 is passed as the reward id when no reward is stored for the package.
            int rewardId = -1;
            if (info != null)
                rewardId = info.rewardId;
            boolean authentic = AbuseTracker.getInstance(AppContext.getContext()).checkPackageAuthentic(packageName, rewardId, false);
            conversionUrl += "&clientAnchorTime=" + preferences.getString(PrefKey.CLIENT_ANCHOR_TIME) + "&serverAnchorTime=" + preferences.getString(PrefKey.SERVER_ANCHOR_TIME) + "&clientCurrentTime=" + String.valueOf(System.currentTimeMillis()) + "&isUnsignedApp=" + (!authentic);
            if (isSponsoredReward)
                conversionUrl += "&status=PARTIAL";
            WebApiClient.fetchUrl(new ConversionUrlCallback(this, null, BaseFreewayApplication2.currentActivity == null ? null : BaseFreewayApplication2.currentActivity.dialogManager, BaseFreewayApplication2.currentActivity, true, packageName, isSponsoredReward), conversionUrl, new WebApiClient.RequestConfig(preferences, false, false), true);
        } catch (InterruptedException e) {
            // On interruption the in-process flag is cleared so a later sample can retry.
            resetConversionState(packageName);
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh snapshot, or null when the reward is unknown. allowStoreSignedOnly and
     * serverSignature are not read back and keep their defaults.
     */
    public RewardInfo getReward(String packageName) {
        RewardInfo reward = null;
        JSONObject rewardObj = getRewardObject(packageName);
        if (rewardObj != null) {
            reward = new RewardInfo();
            reward.rewardId = rewardObj.optInt(RewardJsonKey.rewardId.toString());
            reward.contentId = rewardObj.optInt(RewardJsonKey.contentId.toString());
            reward.packageName = rewardObj.optString(RewardJsonKey.packageName.toString());
            reward.conversionUrl = rewardObj.optString(RewardJsonKey.conversionUrl.toString());
            reward.playStoreUrl = rewardObj.optString(RewardJsonKey.playStoreUrl.toString());
            reward.rewardType = rewardTypes[rewardObj.optInt(RewardJsonKey.rewardType.toString())];
            reward.totalDataToConsume = rewardObj.optLong(RewardJsonKey.totalDataToConsume.toString());
            reward.dataConsumed = rewardObj.optLong(RewardJsonKey.dataConsumed.toString());
            reward.totalTimeToElapse = rewardObj.optLong(RewardJsonKey.totalTimeToElapse.toString());
            reward.timeElapsed = rewardObj.optLong(RewardJsonKey.timeElapsed.toString());
            reward.totalConsumeDataTillPreviousSession = rewardObj.optLong(RewardJsonKey.totalConsumeDataTillPreviousSession.toString());
            reward.completed = rewardObj.optBoolean(RewardJsonKey.isCompleted.toString());
            reward.sponsored = rewardObj.optBoolean(RewardJsonKey.isSponsoredReward.toString());
        }
        return reward;
    }

    public interface RewardListener {
        void onReward(RewardInfo rewardInfo, boolean sponsored);
    }

    public enum UsageType {
        USAGE_DATA, USAGE_TIME, USAGE_TIME_AND_DATA;
    }

    /**
     * The ordinal is what is stored under rewardType, so reordering these constants changes the
     * meaning of saved rewards.
     */
    public enum RewardType {
        CPA, CPA_DATA, CPA_TIME;
    }

    /**
     * Constant names are the JSON keys in the saved state, so renaming one orphans any value
     * already stored under the old name.
     */
    private enum RewardJsonKey {
        rewardId, contentId, packageName, conversionUrl, playStoreUrl, rewardType, totalDataToConsume,
        previousTrafficStats, totalConsumeDataTillPreviousSession, dataConsumed, totalTimeToElapse,
        previousTimeElapsedStats, timeElapsed, isCompleted, isAppInstalledAndOpened,
        isAllowStoreSignedOnly, serverSignature, isConversionApiInProcess, isSponsoredReward
    }

    /**
     * Carries one reward's fields: callers fill it for addReward, and getReward returns it filled
     * for reads.
     */
    public static class RewardInfo {
        public String packageName;
        public int rewardId, contentId;
        public String conversionUrl;
        public String playStoreUrl;
        public RewardType rewardType;
        public long totalDataToConsume;
        public long dataConsumed;
        public long totalTimeToElapse;
        public long timeElapsed;
        public long totalConsumeDataTillPreviousSession;
        public boolean completed;
        public boolean sponsored;
        public boolean allowStoreSignedOnly;
        public String serverSignature;
    }
}
