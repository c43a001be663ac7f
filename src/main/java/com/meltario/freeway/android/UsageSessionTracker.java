/*
 * Measures per-app foreground sessions and reports their duration and data usage as analytics
 * events. Each onForegroundChanged call compares the new package, the sponsorship state and the
 * network type with the stored session. When they differ, it reports the finished session through
 * reportPreviousSession and sendAppSessionReport. startSession then records a new start time,
 * connection type and usage baseline. Sponsored figures come from SponsoredUsageHandler and
 * non-sponsored figures from NonSponsoredStats, both created in initialize, which must run before
 * any tracking call. onForegroundChanged, shutdown and resume guard the shared session fields with
 * lock.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.analytics.MetricsTracker.NetworkType;
import com.meltario.freeway.android.common.NumberUtils;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;
import com.meltario.vpn.eligibility.VpnData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for tracking duration and usage information from sponsored and non sponsored sessions.
 */
public class UsageSessionTracker implements Injector.Component {
    private static final String LOG_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "OffersUsageSessionTracker");
    private SponsoredUsageHandler usageStore;
    /**
     * Chooses which store a session's usage and duration go to: the sponsored store when true, the
     * non-sponsored stats when false.
     */
    private boolean sponsoredSession = false;
    private CatalogManager campaignManager;
    /**
     * Wall-clock start of the current session in milliseconds; durations are the report time minus
     * this.
     */
    private long sessionStartMillis = 0;
    /**
     * Usage total at session start, used as a baseline. For example, 5,000 at start and 7,500 at
     * report gives a session usage of 2,500.
     */
    private long previousUsage = 0;
    private boolean isSponsored = false;
    private NonSponsoredStats localUsage;
    /**
     * Stays null until the first session that reaches a connection type assignment in
     * startSession.
     */
    private NetworkType connectionType;
    private String foregroundPackage = null;
    /**
     * Zero means no campaign; reportPreviousSession reports nothing while it is zero.
     */
    private int campaignId = 0;
    private int appId = 0;
    private boolean isShutdown = false;
    private Object lock = new Object();
    /**
     * The last SessionManager connection state seen by hasStateChanged, used to detect a flip
     * between calls.
     */
    private boolean vpnConnected = false;
    /**
     * Set by startSession for packages other than this app; reportPreviousSession only reports
     * when it is true.
     */
    private boolean isTracked = false;
    private Context context;
    private String ownPackageName = null;
    private PreferenceHelper settings;

    /**
     * Unique constructor of the class
     * @param context    To access android native resources
     */
    public UsageSessionTracker(Context context) {
        this.context = context;
    }

    /**
     * Returns true when any of these hold: the foreground package differs, the SessionManager
     * connection state flipped since the last check, or the connection type now derived for the
     * previous package differs from the one stored at session start. Example: same package, still
     * on mobile, VPN dropped, so the type is WWAN_NONSPON against a stored WWAN_SPON, and the
     * result is true.
     */
    private boolean hasStateChanged(String currentPkg, String foregroundPkg) {
        boolean isWwan = ConnectivityUtil.getNetworkState(this.context).isMobile();
        boolean pkgChanged = !TextUtils.equals(foregroundPkg, currentPkg);
        // Counts as sponsored the same way startSession decides it: this app's own package uses
        // the SessionManager state, other packages use only the VPN state.
        final boolean wasSponsored = TextUtils.equals(foregroundPkg, ownPackageName)
                ? SessionManager.getInstance().isConnected()
                : VpnBase.getVpnState() == VpnState.CONNECTED;

        final NetworkType type = wasSponsored ?
                (isWwan ? NetworkType.WWAN_SPON : NetworkType.WLAN_SPON)
                : (isWwan ? NetworkType.WWAN_NONSPON : NetworkType.WLAN_NONSPON);

        // vpnConnected is overwritten on every call, so a flip is reported once; an immediate
        // second call would not see it again.
        boolean offerChanged = SessionManager.getInstance().isConnected() != vpnConnected;
        vpnConnected = SessionManager.getInstance().isConnected();

        return offerChanged || pkgChanged || type != connectionType;
    }

    /**
     * Updates the tracking information and report the previous session's info
     * @param needToCheckExpired Whether to check if the campaign has expired or its usage is exhausted
     * @throws JSONException
     */
    private void reportPreviousSession(boolean needToCheckExpired) throws JSONException {
        Logger.info(LOG_TAG, "needToCheckExpired: " + needToCheckExpired);
        // Previous app is not this app and is tracked
        if (!TextUtils.equals(foregroundPackage, ownPackageName) && isTracked) {
            if (campaignId != 0) {
                boolean isInAppOfferExpired = false;
                CatalogData.Campaign campaign = campaignManager.findCampaign(campaignId, false, false);
                // If the campaign can no longer be found, neither the app report nor the campaign
                // summary is sent.
                if (campaign == null) {
                    return;
                }
                List<CatalogData.Content> apps = campaign.getContentItems();

                // Flagged when checking is asked for and either usage is exhausted, or the
                // campaign is completed while being neither in-app nor usage-tracked. endSession
                // passes false, so its reports always use the normal event types.
                if (needToCheckExpired && ((!campaign.isInAppOffer() && !campaign.isUsageTracked()
                        && campaign.isCompleted()) || campaign.isUsageExhausted())) {
                    isInAppOfferExpired = true;
                }
                sendAppSessionReport(isInAppOfferExpired);

                // A campaign summary is only sent for campaigns with more than one content item.
                if (apps != null && apps.size() > 1) {
                    sendCampaignSummary(apps);
                }
            }
        }

    }

    /**
     * This method is to be called whenever the foreground activity
     * is changed.
     *
     * @param packageName The name of the package whose has come to foreground.
     */
    public void onForegroundChanged(final String packageName) {

        // After shutdown, foreground changes are ignored until resume clears the flag.
        if (isShutdown) {
            Logger.info(LOG_TAG, "session tracking is shutdown");
            return;
        }

        synchronized (lock) {
            // Stats upload runs on every call, even for an empty package name, before any session
            // logic.
            localUsage.uploadStats(packageName);

            // An empty package name leaves the current session running unchanged.
            if (!TextUtils.isEmpty(packageName)) {
                if (TextUtils.isEmpty(foregroundPackage)) {
                    // No session yet: start one for the package now in the foreground.
                    startSession(packageName);
                } else if (hasStateChanged(packageName, foregroundPackage)) {
                    // The foreground app or the sponsorship state changed:
                    // report the previous session and start a new one.
                    try {
                        // The report must run before startSession, since startSession overwrites
                        // the start time, ids, baseline and connection type it reads.
                        reportPreviousSession(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startSession(packageName);
                }
            }
        }
    }

    /**
     * Resets both ids and records the package before branching. Any early return therefore leaves
     * the new package as foregroundPackage, with campaign and app ids at 0.
     */
    private void startSession(String pkg) {
        appId = 0;
        campaignId = 0;
        foregroundPackage = pkg;

        // For this app's own package, a session only gets a start time and baseline when
        // SessionManager is connected. The campaign id then comes from getPort and usage is keyed
        // by getProtocol. isTracked is left as it was.
        if (TextUtils.equals(pkg, ownPackageName)) {
            if (SessionManager.getInstance().isConnected()) {
                usageStore.ensureOfferEntry(SessionManager.getInstance().getProtocol());
                campaignId = SessionManager.getInstance().getPort();
                boolean isWwan = ConnectivityUtil.getNetworkState(this.context).isMobile();
                sessionStartMillis = System.currentTimeMillis();

                connectionType = (isWwan) ? NetworkType.WWAN_SPON : NetworkType.WLAN_SPON;
                sponsoredSession = true;
                previousUsage = usageStore.getTotalConsumedData(SessionManager.getInstance().getProtocol());
                Logger.info(LOG_TAG, "mIsSponsored: " + isSponsored + ", isSponsoredApp: " + true
                        + ", mPreviousUsage: " + previousUsage + ", mCampaignId: " + campaignId
                        + " , mAppId: " + appId + " , mForegroundPackageName: " + foregroundPackage);
            }
            return;
        }


        boolean isSponsoredApp = false;

        // A package counts as a sponsored app only if it is in the VPN excluded list and has a
        // usage cache entry, which supplies its content and campaign ids.
        if (VpnData.getExcludedApps() != null && VpnData.getExcludedApps().contains(pkg)
                && VpnBase.getUsageCache() != null && VpnBase.getUsageCache().containsKey(pkg)) {
            usageStore.ensureOfferEntry(pkg);
            appId = VpnBase.getUsageCache().get(pkg).getContentId();
            campaignId = VpnBase.getUsageCache().get(pkg).getCampaignId();

            isSponsoredApp = true;
        }

        // Packages that are not sponsored apps are still tracked when the local stats hold an
        // entry for them.
        boolean needsTracking = localUsage.hasStatsFor(pkg);

        isTracked = isSponsoredApp || needsTracking;

        // An untracked package keeps the previous connection type, start time and baseline.
        if (!isTracked) {
            return;
        }

        boolean isWwan = ConnectivityUtil.getNetworkState(this.context).isMobile();
        sessionStartMillis = System.currentTimeMillis();

        isSponsored = VpnBase.getVpnState() == VpnState.CONNECTED;

        if (isSponsored) {
            connectionType = (isWwan) ? NetworkType.WWAN_SPON : NetworkType.WLAN_SPON;
        } else {
            connectionType = (isWwan) ? NetworkType.WWAN_NONSPON : NetworkType.WLAN_NONSPON;
        }


        // A sponsored session needs both a connected VPN and a sponsored app. Otherwise the
        // session counts as non-sponsored, and the ids from local stats replace any read from the
        // usage cache.
        if (isSponsored && isSponsoredApp) {
            sponsoredSession = true;
            previousUsage = usageStore.getTotalConsumedData(pkg);
        } else {
            sponsoredSession = false;
            previousUsage = localUsage.getTotalNonSponUsage(pkg);
            campaignId = localUsage.getCampaignId(pkg);
            appId = localUsage.getContentId(pkg);
        }

        Logger.info(LOG_TAG, "mIsSponsored: " + isSponsored + ", isSponsoredApp: " + isSponsoredApp
                + ", mPreviousUsage: " + previousUsage + ", mCampaignId: " + campaignId
                + " , mAppId: " + appId + " , mForegroundPackageName: " + foregroundPackage);
    }

    /**
     * Shutdowns the current module which means stopping the sessions.
     */
    public void shutdown() {
        // Runs under lock so it cannot interleave with onForegroundChanged. resume reloads both
        // stores and clears the flag.
        synchronized (lock) {
            Logger.info(LOG_TAG, " going to shutdown stats tracking");
            isShutdown = true;
            usageStore.unregister();
            localUsage.flushStats();
        }
    }

    /**
     * ends the current tracking session.
     * @param inApp_user_left If true, the previous session is not reported
     */
    public void endSession(boolean inApp_user_left) {

        // After the optional report, the session is restarted for the same package. The next
        // report then measures from now and, for tracked packages, from the current usage
        // baseline.
        try {
            if(!inApp_user_left) {
                reportPreviousSession(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startSession(foregroundPackage);
    }
    
    /**
     * Reports a campaign summary event
     * @param apps    List of apps used in a campaign
     */
    public void sendCampaignSummary(List<CatalogData.Content> apps){
        // Before the first session there is no connection type to report the summary under.
        if (connectionType == null) {
            return;
        }

        // appId is -1 here, since the summary totals all of the campaign's apps rather than one.
        Map<String, Object> result = new HashMap<>();
        result.put(EventField.campaignId.toString(), String.valueOf(campaignId));
        result.put(EventField.appId.toString(), String.valueOf(-1));
        result.put(EventField.connectionType.toString(), connectionType.name());

        long totalSponDuration = 0;
        long totalSponUsage = 0;
        long totalNonSponDuration = 0;
        long totalNonSponUsage = 0;
        long totalConectionUsage = 0;
        long totalConectionDuration= 0;
        long total_usage = 0;
        long totalDuration = 0;

        // Sums each app's figures from both stores. The current-mode totals come from whichever
        // store matches the session type, keyed by connectionType.
        for (CatalogData.Content app : apps) {
            final String pkg = app.getPackageName();

            totalSponUsage = totalSponUsage + usageStore.getTotalConsumedData(pkg);
            totalNonSponUsage = totalNonSponUsage + localUsage.getTotalNonSponUsage(pkg);
            if (sponsoredSession){
                totalConectionDuration = totalConectionDuration + usageStore.getModeDuration(pkg, connectionType);
                totalConectionUsage = totalConectionUsage + usageStore.getModeConsumedData(pkg,connectionType);
            }else{
                totalConectionDuration = totalConectionDuration + localUsage.getModeNonSponDuration(pkg, connectionType);
                totalConectionUsage = totalConectionUsage + localUsage.getNonSponUsage(pkg, connectionType);
            }
            totalSponDuration = totalSponDuration + usageStore.getTotalDuration(pkg);
            totalNonSponDuration = totalNonSponDuration + localUsage.getTotalNonSponDuration(pkg);
            // Recomputed on each pass, so after the loop these hold the sums over all apps.
            // Example: sponsored usage 100 and 200 with non-sponsored 10 and 0 gives total_usage
            // 310.
            total_usage = totalSponUsage + totalNonSponUsage;
            totalDuration = totalSponDuration + totalNonSponDuration;

        }

        int operatorId = settings.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true);

        result.put(EventField.operatorId.toString(), String.valueOf(operatorId));
        // Cost is based on sponsored usage only.
        result.put(EventField.totalCost.toString(), formatCost(totalSponUsage, operatorId));
        result.put(EventField.totalSponDur.toString(), totalSponDuration);
        result.put(EventField.totalSponUsage.toString(), totalSponUsage);
        result.put(EventField.totalNonSponDur.toString(), totalNonSponDuration);
        result.put(EventField.totalNonSponUsage.toString(), totalNonSponUsage);
        result.put(EventField.totalDurInCurMode.toString(), totalConectionDuration);
        result.put(EventField.totalUsageInCurMode.toString(), totalConectionUsage);
        result.put(EventField.totalUsage.toString(), total_usage);
        result.put(EventField.totalDuration.toString(), totalDuration);

        // Log the event
        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        tracker.trackEvent(EventType.CAMPAIGN_SESSION_TIME_2, result, EventTarget.All);
    }

    /**
     * Computes the cost of the given usage from the operator's data rate
     * (or the default data rate) and formats it.
     * @param total_usage Usage in bytes
     * @param operatorID  Operator whose data rate is used, if it has one
     * @return The formatted cost
     */
    private String formatCost(long total_usage, int operatorID) {
        String dataRates = settings.getStringValue(PrefKey.OPERATOR_DATA_RATES, true);
        String dataRate = settings.getStringValue(PrefKey.DATA_RATE, true);

        // The operator's rate replaces the default DATA_RATE only if operatorID is not negative,
        // the stored rates parse as JSON, and a non-empty entry exists under the id written as a
        // string. A parse failure keeps the default.
        if (operatorID > -1 && !TextUtils.isEmpty(dataRates)) {

            try {

                JSONObject data = new JSONObject(dataRates);
                String txt = data.optString(String.valueOf(operatorID));

                if (!TextUtils.isEmpty(txt)) {
                    dataRate = txt;
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        final double dataRateTemp = NumberUtils.toDouble(dataRate);
        // Integer division converts bytes to whole mebibytes and truncates before the cast to
        // double. For example, 3,145,728 bytes gives 3 and 3,000,000 gives 2. With a rate of 0.5,
        // 3 MiB costs 1.5.
        double rateCost = total_usage != 0 ? total_usage / (1024 * 1024) : total_usage;
        double tmp = rateCost * dataRateTemp;

        String formatted = AppUtils.formatNumberWithDigits(3, 3, false, tmp);
        return formatted;
    }

    /**
     * Reports the detailed and summary events of the app session
     * @param inapp_offer_expired_or_tampered Whether the campaign has expired or its usage is exhausted
     * @throws JSONException
     */
    private void sendAppSessionReport(boolean inapp_offer_expired_or_tampered) throws JSONException {
        // The duration runs from the sessionStartMillis set by the last startSession.
        long sessionStoppedTime = System.currentTimeMillis();
        long duration = sessionStoppedTime - sessionStartMillis;

        Map<String, Object> result = new HashMap<String, Object>();
        Map<String, Object> event = new HashMap<String, Object>();

        long consumedData;
        long currentUsage;
        long modeDuration;
        long totalDurtaion;
        long totalUsage;
        long modeUsage;

        event.put(EventField.packageName.toString(), foregroundPackage);
        event.put(EventField.campaignId.toString(), String.valueOf(campaignId));
        event.put(EventField.appId.toString(), String.valueOf(appId));
        event.put(EventField.connectionType.toString(), connectionType.name());

        result.put(EventField.packageName.toString(), foregroundPackage);
        result.put(EventField.campaignId.toString(), String.valueOf(campaignId));
        result.put(EventField.appId.toString(), String.valueOf(appId));
        result.put(EventField.connectionType.toString(), connectionType.name());

        // Both totals are read before addDuration; usage totals are not changed by that call.
        long totalSponUsage = usageStore.getTotalConsumedData(foregroundPackage);
        long totalNonSponUsage = localUsage.getTotalNonSponUsage(foregroundPackage);


        // Session usage is the current total in the matching store minus the baseline taken at
        // start. For example, baseline 4,000 and total 9,000 give 5,000. The duration is added
        // before the mode figures are read, so they include this session.
        if (sponsoredSession) {
            consumedData = totalSponUsage -  previousUsage;
            usageStore.addDuration(foregroundPackage, connectionType, duration);
            modeDuration = usageStore.getModeDuration(foregroundPackage, connectionType);
            modeUsage =  usageStore.getModeConsumedData(foregroundPackage, connectionType);

        } else {
            consumedData = totalNonSponUsage - previousUsage;
            localUsage.addDuration(foregroundPackage, connectionType, duration);
            modeDuration = localUsage.getModeNonSponDuration(foregroundPackage, connectionType);
            modeUsage = localUsage.getNonSponUsage(foregroundPackage, connectionType);
        }

        // Read after addDuration, so the total durations include this session.
        long totalSponDur = usageStore.getTotalDuration(foregroundPackage);
        long totalNonSpnDur = localUsage.getTotalNonSponDuration(foregroundPackage);

        totalDurtaion = totalSponDur + totalNonSpnDur;
        totalUsage = totalSponUsage + totalNonSponUsage;

        int operatorId = settings.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true);

        event.put(EventField.operatorId.toString(), String.valueOf(operatorId));
        event.put(EventField.totalDurInCurMode.toString(), modeDuration);
        event.put(EventField.totalUsageInCurMode.toString(), modeUsage);
        event.put(EventField.usage.toString(), consumedData);
        event.put(EventField.duration.toString(), duration);

        result.put(EventField.operatorId.toString(), String.valueOf(operatorId));
        result.put(EventField.totalCost.toString(), formatCost(totalSponUsage, operatorId));
        result.put(EventField.totalSponDur.toString(), totalSponDur);
        result.put(EventField.totalSponUsage.toString(), totalSponUsage);
        result.put(EventField.totalNonSponDur.toString(), totalNonSpnDur);
        result.put(EventField.totalNonSponUsage.toString(), totalNonSponUsage);
        result.put(EventField.totalDuration.toString(), totalDurtaion);
        result.put(EventField.totalUsage.toString(), totalUsage);

        // Log the event
        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        // Two events are sent: a detailed one with this session's figures and a summary with
        // lifetime totals. The expired flag switches both to the PC event types.
        tracker.trackEvent(inapp_offer_expired_or_tampered ? EventType.APP_SESSION_TIME_DETAILED_PC
                : EventType.APP_SESSION_TIME_DETAILED, event, EventTarget.All);
        tracker.trackEvent(inapp_offer_expired_or_tampered ? EventType.APP_SESSION_TIME_SUMMARY_PC
                : EventType.APP_SESSION_TIME_SUMMARY, result, EventTarget.All);

    }

    @Override
    public void initialize() {
        // Needed by every comparison that tells this app's own sessions apart from other packages.
        ownPackageName = context.getPackageName();

        usageStore = new SponsoredUsageHandler();
        usageStore.init(context);
        localUsage = new NonSponsoredStats();
        localUsage.init(context);
        campaignManager = Injector.get(CatalogManager.class);
        settings = Injector.get(PreferenceHelper.class);
        // Loading only starts here when an auth token is stored; otherwise resume has to be called
        // later.
        if(!TextUtils.isEmpty(settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true)))
            resume();
    }

    /**
     * Sets the campaigns list for further updates of data usage
     * @param campaigns Campaigns List for which we need usage stats
     */
    public void setCampaigns(Map<String, CatalogManager.CampaignRef> campaigns) {
        localUsage.submitCampaignUpdates(campaigns);
    }

    /**
     * Reports the time spent and the data used in a web view session
     * @param contentId     Content identifier for the web page
     * @param webSessionURL URL of the web page
     */
    public void sendWebSessionReport(String contentId, String webSessionURL) {
        // Web sessions are keyed by content id in the sponsored store and always count as
        // sponsored. Duration and usage are measured from the start time and baseline of the last
        // startSession call.
        try {
            long sessionStoppedTime = System.currentTimeMillis();
            long duration = sessionStoppedTime - sessionStartMillis;

            Map<String, Object> wsDetail = new HashMap<String, Object>();
            Map<String, Object> wsSummery = new HashMap<String, Object>();
            NetworkType webConnType = ConnectivityUtil.getNetworkState(this.context).isMobile() ?
                    NetworkType.WWAN_SPON : NetworkType.WLAN_SPON;

            wsDetail.put(EventField.campaignId.toString(), String.valueOf(campaignId));
            wsDetail.put(EventField.appId.toString(), String.valueOf(contentId));
            wsDetail.put(EventField.connectionType.toString(), webConnType.name());

            wsSummery.put(EventField.campaignId.toString(), String.valueOf(campaignId));
            wsSummery.put(EventField.appId.toString(), String.valueOf(contentId));
            wsSummery.put(EventField.connectionType.toString(), webConnType.name());

            long totalSponUsage = usageStore.getTotalConsumedData(String.valueOf(contentId));
            long consumedData = totalSponUsage - previousUsage;
            usageStore.addDuration(String.valueOf(contentId), webConnType, duration);
            long modeDuration = usageStore.getModeDuration(String.valueOf(contentId), webConnType);
            long modeUsage = usageStore.getModeConsumedData(String.valueOf(contentId), webConnType);
            long totalSponDur = usageStore.getTotalDuration(String.valueOf(contentId));
            // There is no non-sponsored side for web sessions, so totals equal the sponsored
            // figures and the non-sponsored fields are 0.
            long totalUsage = totalSponUsage + 0L;

            int operatorId = settings.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true);

            if (!TextUtils.isEmpty(webSessionURL)) {
                wsDetail.put(EventField.url.toString(), webSessionURL);
                wsSummery.put(EventField.url.toString(), webSessionURL);
            }
            wsDetail.put(EventField.operatorId.toString(), String.valueOf(operatorId));
            wsDetail.put(EventField.totalDurInCurMode.toString(), modeDuration);
            wsDetail.put(EventField.totalUsageInCurMode.toString(), modeUsage);
            wsDetail.put(EventField.usage.toString(), consumedData);
            wsDetail.put(EventField.duration.toString(), duration);

            wsSummery.put(EventField.totalCost.toString(), formatCost(totalSponUsage, operatorId));
            wsSummery.put(EventField.totalNonSponDur.toString(), 0L);
            wsSummery.put(EventField.totalNonSponUsage.toString(), 0L);
            wsSummery.put(EventField.operatorId.toString(), String.valueOf(operatorId));
            wsSummery.put(EventField.totalSponDur.toString(), totalSponDur);
            wsSummery.put(EventField.totalSponUsage.toString(), totalSponUsage);
            wsSummery.put(EventField.totalDuration.toString(), totalSponDur);
            wsSummery.put(EventField.totalUsage.toString(), totalUsage);

            // Log the event
            MetricsTracker tracker =  Injector.get(MetricsTracker.class);
            tracker.trackEvent(EventType.WEB_SESSION_DETAIL, wsDetail, EventTarget.All);
            tracker.trackEvent(EventType.WEB_SESSION_SUMMERY, wsSummery, EventTarget.All);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes data usage collection
     */
    public void resume() {
        // Reloads both stores and clears the shutdown flag under lock, so later foreground changes
        // are processed again.
        synchronized (lock) {
            usageStore.startLoad();
            localUsage.loadStats();
            isShutdown = false;
        }
    }
}
