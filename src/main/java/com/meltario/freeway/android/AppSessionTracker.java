/*
 * Measures how long each foreground package is used and reports those durations, along with offer
 * or reward usage, to the metrics tracker. switchSession is the entry point: it refreshes the
 * running session's usage high-water marks, reports the finished session when the package changes,
 * and starts the next one. endSession does the same without starting another. startSession fills
 * the shared per-session fields (ids, byte counts, time value, reward type, start time) from the
 * VPN usage cache or the reward tracker. trackSessionTime reads those same fields, so it must run
 * before they are replaced or reset.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.os.Build;

import app.binding.Injector;

import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.vpn.cache.UsageTracker;
import com.meltario.vpn.api.VpnBase;

import java.util.HashMap;
import java.util.Map;

public class AppSessionTracker {

    private Context context;
    /**
     * Package of the running session; null when none is running, which switchSession and
     * endSession use as the no-session test.
     */
    private String currentPackage;
    private MetricsTracker eventTracker;
    private String packageName;

    public enum SessionType {
        FREEWAY, REWARD, OFFER;
    }

    private int appId;
    private long sessionStartUsage;
    /**
     * Highest consumed byte count seen so far for the session; updateMaxUsage only ever raises it.
     */
    private long usageBytes;
    /**
     * Elapsed-time value copied from the reward record, raised by updateMaxUsage and used as the
     * cap on reported duration for CPA_TIME rewards.
     */
    private long cpaTimeLimit;  // reward applicable
    private RewardTracker.RewardType rewardType;     // reward applicable

    private int campaignId;
    private SessionType currentSessionType;
    /**
     * Epoch millis when the session began; 0 means no session, and endSession does nothing while
     * it is 0.
     */
    private long sessionStartTime;
    private RewardTracker rewardRepository;
    private PreferenceHelper configStore;

    /**
     * Keeps the context for usage lookups and its own package name, which trackSessionTime uses to
     * tell the app's own sessions from other apps.
     */
    public AppSessionTracker(Context context) {
        this.context = context;
        this.packageName = this.context.getPackageName();

        eventTracker = Injector.get(MetricsTracker.class);
        rewardRepository = Injector.get(RewardTracker.class);
        configStore = Injector.get(PreferenceHelper.class);
    }

    /**
     * Every per-session field is cleared first so that an offer or reward with no stored record
     * does not inherit ids or counts from the previous package; the start time is taken last.
     */
    private void startSession(String packageName, SessionType sessionType) {
        campaignId = 0;
        appId = 0;
        usageBytes = 0;
        sessionStartUsage = 0;
        cpaTimeLimit = 0;
        rewardType = null;

        if (sessionType == SessionType.OFFER) {
            // Offer ids come from the VPN usage cache entry for this package; with no cache or no
            // entry the ids stay 0.
            if (VpnBase.getUsageCache() != null && VpnBase.getUsageCache().get(packageName) != null) {
                appId = VpnBase.getUsageCache().get(packageName).getContentId();
                campaignId = VpnBase.getUsageCache().get(packageName).getCampaignId();

                sessionStartUsage = usageBytes;
            }
        } else if (sessionType == SessionType.REWARD) {
            // Reward sessions seed bytes, time value and reward type from the stored reward record
            // for the package, if one exists.
            RewardTracker.RewardInfo rewardInfo = rewardRepository.getReward(packageName);
            if (rewardInfo != null) {
                appId = rewardInfo.contentId;
                campaignId = rewardInfo.rewardId;
                usageBytes = rewardInfo.dataConsumed;
                sessionStartUsage = usageBytes;
                cpaTimeLimit = rewardInfo.timeElapsed;
                rewardType = rewardInfo.rewardType;
            }
        }

        currentSessionType = sessionType;
        currentPackage = packageName;

        sessionStartTime = System.currentTimeMillis();
    }

    /**
     * Raises usageBytes (and, for rewards, cpaTimeLimit) to the latest stored values, ignoring
     * zeros; for example with usageBytes 5000 a stored 8000 replaces it while a stored 3000 leaves
     * it. The guard checks the session-type field rather than the parameter.
     */
    private void updateMaxUsage(String currentPackage, SessionType currentSessionType) {
        if (currentPackage == null || AppSessionTracker.this.currentSessionType == null) {
            return;
        }
        if (currentSessionType == SessionType.OFFER) {
            // Offer usage is looked up by campaign and content id, so it relies on the ids set in
            // startSession.
            long lastConsumedBytes = UsageTracker.getStoredUsage(AppSessionTracker.this.context, AppSessionTracker.this.campaignId, AppSessionTracker.this.appId);
            if (lastConsumedBytes != 0 && lastConsumedBytes > usageBytes) {
                usageBytes = lastConsumedBytes;
            }
        } else if (currentSessionType == SessionType.REWARD) {
            RewardTracker.RewardInfo rewardInfo = rewardRepository.getReward(currentPackage);
            if (rewardInfo != null) {
                if (rewardInfo.dataConsumed != 0 && rewardInfo.dataConsumed > usageBytes) {
                    usageBytes = rewardInfo.dataConsumed;
                }
                if (rewardInfo.timeElapsed != 0 && rewardInfo.timeElapsed > cpaTimeLimit) {
                    cpaTimeLimit = rewardInfo.timeElapsed;
                }
            }
        }
    }

    /**
     * Reports and clears the running session; a second call without a new session is a no-op
     * because sessionStartTime is then 0.
     */
    public void endSession() {
        if(currentPackage != null && context != null && sessionStartTime != 0) {
            updateMaxUsage(currentPackage, currentSessionType);
            // Reporting happens before the reset below because trackSessionTime reads the session
            // fields.
            trackSessionTime(currentPackage, System.currentTimeMillis() - sessionStartTime, appId);

            currentPackage = null;
            sessionStartTime = 0;
            appId = 0;
            campaignId = 0;
            currentSessionType = null;
            rewardType = null;
            usageBytes = 0;
            sessionStartUsage = 0;
            cpaTimeLimit = 0;
        }
    }

    /**
     * A repeat call for the same package, compared case-insensitively, leaves the session running
     * and only refreshes its usage. A different package reports the old session's duration first,
     * then starts the new one; on the first call there is nothing to report.
     */
    public void switchSession(String packageName, SessionType sessionType) {
        updateMaxUsage(currentPackage, currentSessionType);

        if (currentPackage == null || !currentPackage.equalsIgnoreCase(packageName)) {
            if (currentPackage != null) {
                trackSessionTime(currentPackage, System.currentTimeMillis() - sessionStartTime, appId);
            }
            startSession(packageName, sessionType);
        }
    }

    /**
     * Builds a metadata map of package, duration and operator id. The app's own package gets a
     * FREEWAY_SESSION_TIME event; other packages add ids and session-type details taken from the
     * current fields.
     */
    public void trackSessionTime(String packageName, long newSessionDurationMs, int appId) {
        Map<String, Object> metadata = new HashMap<String, Object>();
        Map<String, Object> cleverTapMetadata = new HashMap<String, Object>();

        metadata.put(MetricsTracker.EventField.packageName.toString(), packageName);
        metadata.put(MetricsTracker.EventField.duration.toString(), String.valueOf(newSessionDurationMs));
        metadata.put(MetricsTracker.EventField.operatorId.toString(),
                String.valueOf(configStore.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));

        if (packageName.equalsIgnoreCase(this.packageName)) {
            eventTracker.trackEvent(MetricsTracker.EventType.FREEWAY_SESSION_TIME, metadata);
        } else {
            if (appId != 0) {   // send only with offer/campaign
                metadata.put(MetricsTracker.EventField.appId.toString(), String.valueOf(appId));
            }
            if (campaignId != 0) {
                metadata.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));
            }
            boolean shouldSendEvent = true;
            boolean isPostCompleted=false;
            // Offer metadata is handed to the addEventParams hook and the method returns here, so
            // no tracker call is made for offers in this method.
            if (currentSessionType == SessionType.OFFER) {
                metadata.put(MetricsTracker.EventField.usage.toString(), String.valueOf(sessionStartUsage));

                addEventParams(metadata);
                return;
            } else if(currentSessionType == SessionType.REWARD){
                RewardTracker.RewardInfo rewardInfo = rewardRepository.getReward(packageName);

                // A reward session whose record is no longer stored sends no event.
                shouldSendEvent = rewardInfo != null;
                if(shouldSendEvent) {
                    isPostCompleted = rewardInfo.completed;
                    if(rewardType == RewardTracker.RewardType.CPA_TIME) {

                        // Duration is capped at cpaTimeLimit: with 90000 ms elapsed and a limit of
                        // 60000, duration becomes 60000 and totalDurationInSecs "60"; a limit of 0
                        // gives 0 and "0".
                        long sessionDuration = newSessionDurationMs > cpaTimeLimit ? cpaTimeLimit : newSessionDurationMs;
                        String totalDurationInSec = (this.cpaTimeLimit > 0 ? String.valueOf(this.cpaTimeLimit/1000) : "0");

                        metadata.put(MetricsTracker.EventField.duration.toString(),String.valueOf(sessionDuration));
                        metadata.put(MetricsTracker.EventField.totalDurationInSecs.toString(), totalDurationInSec);

                    } else if(rewardType == RewardTracker.RewardType.CPA_DATA) {

                        // Session usage is total consumed minus the total before this session:
                        // 15000 and 10000 report sessionUsage 5000 and totalUsageInBytes 15000.
                        sessionStartUsage = rewardInfo.totalConsumeDataTillPreviousSession;
                        usageBytes = rewardInfo.dataConsumed;

                        metadata.put(MetricsTracker.EventField.sessionUsage.toString(), String.valueOf(usageBytes - sessionStartUsage));
                        metadata.put(MetricsTracker.EventField.totalUsageInBytes.toString(), String.valueOf(usageBytes));

                        // Below API 23 the event also records whether traffic data is available.
                        if(Build.VERSION.SDK_INT < 23) {
                            metadata.put(MetricsTracker.EventField.isTrafficStatsApiWorking.toString(), AppUtils.isTrafficDataAvailable());
                        }
                    }
                }
            }
            if (shouldSendEvent) {
                // The copy is taken before packageName is removed, so the CleverTap event keeps
                // the package name and the Freeway event does not.
                cleverTapMetadata.putAll(metadata);
                metadata.remove(MetricsTracker.EventField.packageName.toString());

                // A completed reward switches the event to the post-completion type.
                MetricsTracker.EventType eventType =
                        isPostCompleted ? MetricsTracker.EventType.APP_SESSION_TIME_POST_COMPLETION : MetricsTracker.EventType.APP_SESSION_TIME;
                eventTracker.trackEvent(eventType, metadata, EventTarget.Freeway);
                eventTracker.trackEvent(eventType, cleverTapMetadata, EventTarget.CleverTap);
            }
        }
    }

    /**
     *  Hook to add other event parameters to analytics.
     *  At this time, no params are added before pushing the analytics.
     */
    private void addEventParams(Map<String, Object> metadata) {

    }
}
