package com.meltario.freeway.backgroundtask;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.binding.Injector;
import app.binding.Injector.Component;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppSessionTracker;
import com.meltario.freeway.android.AppSessionTracker.SessionType;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.AppUtils.AppFlag;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.NotificationHelper2;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.RewardTracker;
import com.meltario.freeway.android.RewardTracker.RewardInfo;
import com.meltario.freeway.android.SessionManager;
import com.meltario.freeway.android.SponsorRewardCompletionTracker;
import com.meltario.freeway.android.SponsoredAppInstallTracker;
import com.meltario.freeway.android.StatusNotifyManager;
import com.meltario.freeway.android.UsageSessionTracker;
import com.meltario.freeway.android.analytics.EventTrigger;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.CountListener;
import com.meltario.freeway.android.common.HeadsUpType;
import com.meltario.freeway.android.common.SponsorshipType;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.endpoints.WebApiClient.RequestConfig;
import com.meltario.freeway.android.routing.VpnController;
import com.meltario.freeway.android.sync.CookieSync;
import com.meltario.freeway.android.headsup.HeadsUpNotifier;
import com.meltario.freeway.android.ui.TransparentNotifyActivity;
import com.meltario.freeway.android.vpn.ui.VpnApiHandler;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;
import com.meltario.vpn.cache.UsageEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Repeatedly checks which app is running in the foreground
 */
public class RunningAppChecker implements Component, Observer, RewardTracker.RewardListener,
        SponsorRewardCompletionTracker.CompletionListener {

    static final String logTag = LogFormatter.formatMessage(LogModule.COMMON_UI, "CheckRunningProcessTimer");

    /**
     * interval to check which component is launched
     */
    private final int checkIntervalMs;
    private final int defaultDelay;
    private int poolSize;
    private static final BranchCreditManager freewayManager = Injector.get(BranchCreditManager.class);
    private static final FreewaySDKManager eligibilityManager = Injector.get(FreewaySDKManager.class);

    String offerAppName;
    String pendingPackage;
    boolean timerRunning;
    PreferenceHelper settings;
    CatalogManager rewardManager;
    RewardTracker rewardsManager;
    private CountListener progressListener;
    private MetricsTracker analytics;
    private UsageSessionTracker launchTracker;
    private boolean launchSuppressed = false;
    Context context;
    private VpnController usageTracker;
    private PackageManager packageManager;
    private int appVersion;
    VpnRequestState vpnRequestState = VpnRequestState.CONNECT_VPN;
    private RequestConfig statusReporter;
    private boolean vpnRestartPending;
    String ownPackageName;
    private ScheduledFuture timerFuture;
    String currentOfferPackage = "";
    private AppSessionTracker rewardNotifier;
    private boolean overlayVisible;
    private Handler vpnStateHandler = new AppChangeHandler(this);
    private Handler tickHandler = new PollHandler(this);
    private NotificationHelper2 notifier;
    private final Handler mainHandler;
    private boolean featureEnabled;
    private ScheduledThreadPoolExecutor scheduler;
    private SponsorRewardCompletionTracker eventHub;
    private ConfigParamController launchPolicy;

    /**
     * Runs once per interval. An empty auth token stops polling altogether. On the first tick
     * after a start, timerRunning is still false, so it reports 0 progress and does not advance
     * server time. With 1500 ms ticks, three ticks advance server time by 3000 ms.
     */
    final void tick() {
        if (TextUtils.isEmpty(settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true))) {
            stopTimer();
        } else {

            analytics.checkUploadTimers();
            tickHandler.sendEmptyMessage(0);
            if(timerRunning) {
                rewardManager.advanceServerTime(checkIntervalMs);
            }
            if (progressListener != null) {
                progressListener.onProgress(timerRunning ? checkIntervalMs : 0);
            }
            // Set only after the two reads above, which is what makes the first tick count as
            // zero.
            timerRunning = true;
            boolean shouldHide = !eligibilityManager.isEligibleForSponsorship();
            // Passing false makes updateOverlayState recompute eligibility, so this call does not
            // force the overlay off.
            if (!ConnectivityUtil.isConnected() || shouldHide) {
                updateOverlayState(false);
            }

            // Fed on every tick, including the first, unlike advanceServerTime above.
            freewayManager.onTimeElapsed(checkIntervalMs);
            checkRunningApp();
        }
    }


    private void restartVpn() {

        VpnState vpnState = VpnBase.getVpnState();
        Logger.info(logTag, "CheckRunningProcessTimer restartVpn is called." + vpnState.toString());
        if (vpnState == VpnState.CONNECTED) {
            vpnRestartPending = true;
            VpnBase.disconnectVpn();
        } else if (vpnState != VpnState.CONNECTING && vpnState != VpnState.DISCONNECTING) {
            showVpnPrompt();
        }
    }

    /**
     * Moves CONNECT_VPN to CONNECTING_REQUEST only while the network is up. In every other case,
     * including REQUEST_SENT, the state falls back to CONNECT_VPN unless the VPN is connecting or
     * connected.
     */
    private void updateRequestState() {
        if (ConnectivityUtil.isConnected() && (vpnRequestState == VpnRequestState.CONNECT_VPN)) {
            vpnRequestState = VpnRequestState.CONNECTING_REQUEST;
        } else if (VpnBase.getVpnState() != VpnState.CONNECTING && VpnBase.getVpnState() != VpnState.CONNECTED) {
            vpnRequestState = VpnRequestState.CONNECT_VPN;
        }
    }

    private void showVpnPrompt() {
        VpnApiHandler.getInstance().launchVpnFlow(context, settings);
    }

    @Override
    public void update(Observable observable, Object data) {

        if (data != null) {
            VpnState vpnState = (VpnState) data;
            Logger.info(logTag, "CheckRunningProcessTimer update is called." + vpnState.toString());
            Logger.info(logTag, "onVpnStateChanged callback method of CheckRunningProcessTimer is called.");
            currentOfferPackage = "";
            offerAppName = "";
            if (vpnState == VpnState.CONNECTED) {
                if (!TextUtils.isEmpty(settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true))) {
                    vpnRequestState = VpnRequestState.CONNECTED;
                } else {
                    // A tunnel that comes up without an auth token is torn down and polling stops.
                    stopAndDisconnect();
                }
            } else if (vpnState != VpnState.DISCONNECTING && vpnState != VpnState.CONNECTING && vpnRestartPending){
                vpnRestartPending = false;
                showVpnPrompt();
            }
        }
    }

    /**
     * featureEnabled is read once in the constructor, so a later change to usage access affects
     * only a new instance.
     */
    private CheckResult checkPackage(String topPackageName) {
        return featureEnabled? checkSponsoredPackage(topPackageName)
                : scanRunningProcesses(topPackageName);
    }

    private void applyTimerState(String topPackageName) {
        if (VpnBase.getUsageCache() != null && VpnBase.getUsageCache().get(topPackageName) != null) {
            UsageEntry usageEntry = (UsageEntry) VpnBase.getUsageCache().get(topPackageName);
            FreewayManageTimerService.sponsoredAppId = usageEntry.getContentId();
            FreewayManageTimerService.campaignId = usageEntry.getCampaignId();
            FreewayManageTimerService.sponsoredPackageName = topPackageName;
        } else {
            FreewayManageTimerService.sponsoredAppId = 0;
            FreewayManageTimerService.campaignId = 0;
            FreewayManageTimerService.sponsoredPackageName = null;
        }
    }

    /**
     * A null package list counts as no sponsored apps.
     */
    private boolean isSponsoredPackage(String pkgName) {
        return sdk.common.ui.util.AppUtils.getPackageList() != null && sdk.common.ui.util.AppUtils.getPackageList().contains(pkgName);
    }

    private void checkRunningApp() {

        // An empty foreground package is read as this app itself while the session is valid.
        String pkgName = AppUtils.getForegroundPackage(context);
        boolean sessionValid = AppUtils.isSessionValid(launchPolicy);
        if(TextUtils.isEmpty(pkgName) && sessionValid) {
            pkgName = ownPackageName;
        }
        boolean noTopPackage = TextUtils.isEmpty(pkgName);
        CheckResult checkResult;
        usageTracker.refresh();
        boolean dataMode = usageTracker.isEnabled();
        boolean rewardActive = rewardManager.isRewardDataPassPending();
        boolean suppressed;
        // With no foreground package, no data mode and no pending reward, the overlay is
        // reevaluated and no message is sent. checkResult stays null, so null is passed to
        // CookieSync below.
        boolean hideOverlay = noTopPackage && !dataMode && !rewardActive;
        if(hideOverlay) {
            updateOverlayState(false);
            launchTracker.onForegroundChanged(pkgName);
            checkResult = null;
        } else {
            if(!noTopPackage) {
                rewardsManager.requestConversion(pkgName, false);
                updateNotification(pkgName);
                checkResult = checkPackage(pkgName);
                launchTracker.onForegroundChanged(pkgName);
            } else {
                // An empty result (not sponsored, not foreground) still lets sendNotification
                // reset the pending package while data mode or a reward keeps the check going.
                checkResult = new CheckResult();
            }

            if(checkResult != null) {
                suppressed = launchSuppressed
                        || isSponsoredPackage(ownPackageName);

                // The request state moves only when something needs the VPN: a sponsored app, data
                // mode, a pending reward or a suppressed launch.
                if (checkResult.isSponsored || dataMode || rewardActive || suppressed) {
                    updateRequestState();
                }
                sendNotification(checkResult.isSponsored, checkResult.packageName, pkgName, checkResult.isForeground);
            }
        }

        boolean inForeground = checkResult != null ? checkResult.isForeground : false;
        // Cookies go only to a sponsored app that is in the foreground and is not this app.
        // Otherwise null is passed.
        boolean sendCookies = inForeground && !TextUtils.equals(pkgName, ownPackageName);
        CookieSync.syncCookies(sendCookies ? pkgName : null);
    }

    /**
     * ownPackageName comes from the context, so a null pkgName simply compares unequal here.
     */
    private void updateNotification(String pkgName) {
        if(ownPackageName.equalsIgnoreCase(pkgName)) {
            rewardNotifier.switchSession(pkgName, SessionType.FREEWAY);
        } else {
            boolean hasReward = rewardsManager.getReward(pkgName) != null;
            if(hasReward) {
                rewardNotifier.switchSession(pkgName, SessionType.REWARD);
            } else {
                rewardNotifier.endSession();
            }
        }
    }

    /**
     * Defaults (false, null, false) mean no sponsored app was found.
     */
    class CheckResult {
        boolean isSponsored;
        String packageName;
        boolean isForeground;
    }

    /**
     * Cancels any earlier schedule first, so only one task runs. The first run is immediate, then
     * every 1500 ms. stopTimer drops the progress listener, so set it after this call.
     * initialize() must have run first, because stopTimer uses analytics.
     */
    public void startTimer() {
        updateOverlayState(false);
        stopTimer();
        // A fixed-rate task never runs concurrently with itself, and a run that throws suppresses
        // all later runs.
        timerFuture = scheduler.scheduleAtFixedRate(new OfferNotificationTask(this), 0,
                checkIntervalMs, TimeUnit.MILLISECONDS);
    }

    @SuppressLint("NewApi")
    private CheckResult checkSponsoredPackage(String topPackage) {
        CheckResult result = new CheckResult();
        // Only the foreground package is checked, so any match here is always in the foreground.
        boolean foundSponsored = isSponsoredPackage(topPackage);
        if(foundSponsored) {
            result.isSponsored = foundSponsored;
            result.packageName = topPackage;
            result.isForeground = true;
        }

        return result;
    }

    private void resetDialogFlags() {
        AppUtils.AppFlag.IS_APP_INTERNAL_LAUNCH.setFlagValue(false);
        AppUtils.AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.setFlagValue(false);
        AppUtils.AppFlag.IS_VPN_CONFIRMATION_DIALOG_CANCEL_OPTION_SELECTED.setFlagValue(false);
        AppUtils.AppFlag.IS_SYSTEM_DIALOG_CONTINUE.setFlagValue(false);
    }

    public void resetRequestState() {
        vpnRequestState = VpnRequestState.CONNECT_VPN;
        Logger.info(logTag, "mVpnRequestState set in connect.");
    }

    public void setProgressListener(CountListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Posts the result as a bundle to vpnStateHandler. A sponsored app in the background and any
     * non-sponsored result both clear the pending and current offer package.
     */
    private void sendNotification(boolean isSponsored, String sponsoredPackageName, String pkgName, boolean foreground) {
        Message message = new Message();
        Bundle data = new Bundle();

        if (isSponsored) {
            String appName = AppUtils.getAppLabel(context, sponsoredPackageName);
            data.putString("packagename", sponsoredPackageName);
            data.putString("key_top_package_name", pkgName);
            data.putString("key_app_name", appName);
            data.putBoolean("key_is_sponsored_app", true);
            data.putBoolean("key_is_foreground_app", foreground);

            if (!foreground) {
                pendingPackage = "";
                currentOfferPackage = "";
            }

            // Clearing this lets the next non-sponsored result reset the dialog flags.
            AppFlag.IS_IN_PROGRESS.setSecondaryFlag(false);

        } else {
            if (!AppFlag.IS_IN_PROGRESS.isSecondaryFlag()) {
                resetDialogFlags();
            }
            pendingPackage = "";
            currentOfferPackage = "";
            data.putBoolean("key_is_sponsored_app", false);
        }
        message.setData(data);

        vpnStateHandler.sendMessage(message);
    }

    void handleLaunchDialogs(String packageName) {
        if (packageName != null) {
            if (AppFlag.IS_VPN_CONFIRMATION_DIALOG_CANCEL_OPTION_SELECTED.isFlagValue()) {
                AppFlag.IS_VPN_CONFIRMATION_DIALOG_CANCEL_OPTION_SELECTED.setFlagValue(false);
                AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.setFlagValue(false);
                return;
            } else if (AppFlag.IS_APP_INTERNAL_LAUNCH.isFlagValue()) {
                AppFlag.IS_APP_INTERNAL_LAUNCH.setFlagValue(false);
                AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.setFlagValue(false);
                return;
            } else if (AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.isFlagValue()) {
                AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.setFlagValue(false);

            } else if (AppFlag.IS_SYSTEM_DIALOG_CONTINUE.isFlagValue()) {
                AppFlag.IS_SYSTEM_DIALOG_CONTINUE.setFlagValue(false);
            } else {
                int appId = 0, campaignId = 0;
                if(VpnBase.getUsageCache() != null && VpnBase.getUsageCache().get(packageName) != null) {
                    UsageEntry usageEntry = (UsageEntry) VpnBase.getUsageCache().get(packageName);
                    appId = usageEntry.getContentId();
                    campaignId = usageEntry.getCampaignId();
                }

                Map<String,Object> props = new HashMap<>();

                if(appId != 0 && campaignId != 0) {
                    props.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));
                    props.put(MetricsTracker.EventField.appId.toString(), String.valueOf(appId));
                    props.put(MetricsTracker.EventField.packageName.toString(), packageName);
                }
                MetricsTracker tracker = Injector.get(MetricsTracker.class);
                tracker.trackEvent(MetricsTracker.EventType.APP_LAUNCH_FROM_EXTERNAL, props);
                AppFlag.IS_SYSTEM_DIALOG_CONTINUE.setFlagValue(false);
            }

        }
    }

    void restartVpnIfNeeded(String newPackageName) {
        launchSuppressed = false;
        if (!eligibilityManager.isEligibleForSponsorship()) {
            if (VpnBase.getVpnState() == VpnState.CONNECTED) {
                vpnRestartPending = false;
                VpnBase.disconnectVpn();
                vpnRequestState = VpnRequestState.CONNECT_VPN;
            }
        } else if (settings.getBooleanValue(PrefKey.AUTO_CONNECT_VPN, true) &&
                (TextUtils.isEmpty(newPackageName) || rewardManager.getSponsoredPackages().contains(newPackageName))) {

            launchSuppressed = false;
            vpnRequestState = VpnRequestState.REQUEST_SENT;
            if (!TextUtils.isEmpty(newPackageName)) {
                applyTimerState(newPackageName);
            }
            restartVpn();
            Logger.info(logTag, "Vpn restart");
        } else {
            vpnRequestState = VpnRequestState.CONNECT_VPN;
        }
    }

    /**
     * CONNECT_VPN is the reset value used by stopTimer and resetRequestState.
     */
    enum VpnRequestState {
        CONNECT_VPN, CONNECTING_REQUEST, REQUEST_SENT, CONNECTED
    }



    /**
     * Used when usage access is missing. Only the first package of each process is compared. A
     * foreground match ends the scan; otherwise the last sponsored process found is returned with
     * isForeground false. topPackage must be non-null.
     */
    private CheckResult scanRunningProcesses(String topPackage) {

        CheckResult result = new CheckResult();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppInfo = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appInfo : runningAppInfo) {
            String packageName = appInfo.pkgList[0];
            boolean matched = isSponsoredPackage(packageName);
            if(matched) {
                result.isSponsored = matched;
                result.packageName = packageName;
                result.isForeground = topPackage.equalsIgnoreCase(result.packageName);
                if(result.isForeground) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * cancel(true) may interrupt a tick in progress. If cancel returns false, timerFuture is kept.
     * The listener is dropped, the request state is reset and immediate analytics events are
     * uploaded.
     */
    public void stopTimer() {
        Logger.error(logTag, "stopTimer called");
        progressListener = null;

        if(timerFuture != null && timerFuture.cancel(true)) {
            Logger.info(logTag, "timer stopped");
            timerFuture = null;
        }
        vpnRequestState = VpnRequestState.CONNECT_VPN;
        timerRunning = false;
        if(notifier != null) {
            notifier.cancelNotification();
            overlayVisible = false;

        }
        analytics.uploadEvents(EventTrigger.ImmediateEvents);
        analytics.resetUploadTimers();
    }

    /**
     * All three must hold: data mode or a pending reward, an active data-pass reward, and a
     * connected VPN.
     */
    private boolean isSponsoredVpnConnected() {
        return (VpnController.getInstance().isEnabled() || rewardManager.isRewardDataPassPending())
                && rewardManager.isDataPassRewardActive()
                && VpnBase.getVpnState() == VpnState.CONNECTED;
    }

    void showActiveOfferHeadsUp(boolean overpass) {
        if (offerAppName != null) {
            HeadsUpNotifier.getInstance().showNotification(context,
                    String.format(AppUtils.getStringResource(overpass ? ResourceIds.turn_on_active_offer_text_overpass
                            : ResourceIds.turn_on_active_offer_text), offerAppName),
                    HeadsUpType.HEADSUP_TURN_ON_DATA_FREE_MODE);
        }
    }

    private void stopAndDisconnect() {
        stopTimer();
        if (VpnBase.getVpnState() == VpnState.CONNECTED) {
            VpnBase.disconnectVpn();
        }
    }

    public void clearNotification() {
        rewardNotifier.endSession();
    }

    void launchTransparentNotify(boolean overpass) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setComponent(new ComponentName(context.getPackageName(), TransparentNotifyActivity.class.getName()));
        intent.putExtra("appName", offerAppName);
        intent.putExtra("isOverpassOffer", overpass);
        context.startActivity(intent);
    }

    /**
     * Runs on mainHandler's thread, not the caller's.
     */
    private void postRewardSync(String rewardPackageName) {
        mainHandler.post(new RewardCompletionToast(this, rewardPackageName));
    }

    /**
     * Touches the notification only when visibility changes, so repeated ticks do not repost it.
     * notifier must already be set by initialize().
     */
    public void updateOverlayState(boolean eligible) {
        boolean sessionValid = AppUtils.isSessionValid(launchPolicy);
        boolean showIcon;

        // With no valid session, no reward campaigns and install tracking off, the overlay is
        // cancelled whatever eligible says.
        if(!sessionValid && rewardManager != null &&
                !rewardManager.hasRewardCampaigns() &&
                !SponsoredAppInstallTracker.getInstance().isEnabled()) {
            notifier.cancelNotification();
            overlayVisible = false;
            return;
        }

        // true is taken as is. false is recomputed, so a caller passing false can still end up
        // showing the overlay.
        if(!eligible) {
            eligible = eligibilityManager.isEligibleForSponsorship() &&
                    (isSponsoredVpnConnected() || rewardManager.isRewardDataPassPending() ||
                    (AppUtils.isInSandboxContext(context, ownPackageName) && (AppUtils.isSessionValid(launchPolicy) || SponsoredAppInstallTracker.getInstance().isEnabled() ||
                            SessionManager.getInstance().isConnected())));
        }

        boolean toUpdate = (eligible != overlayVisible);

        if(toUpdate) {
            overlayVisible = eligible;
            showIcon = eligible;
            if(showIcon) {
                notifier.showNotification(showIcon);
            } else {
                notifier.cancelNotification();
            }
        }

    }

    private void postOfferCallback(final Campaign campaign) {
        mainHandler.post(new CampaignCompletionToast(this, campaign));
    }

    public void setLaunchSuppressed(boolean suppress) {
        launchSuppressed = suppress;
    }

    public void setPendingPackage(String packageName) {
        pendingPackage = packageName;
    }

    /**
     * Must run before startTimer or updateOverlayState, which use the fields set here. settings
     * must be assigned before RequestConfig is built from it.
     */
    @Override
    public void initialize() {
        usageTracker = VpnController.getInstance();
        notifier = NotificationHelper2.getInstance(context);

        Logger.info(logTag, "CheckRunningProcessTimer init is called");
        // Registers for the VPN state updates handled in update().
        StatusNotifyManager.getInstance().addObserver(this);
        settings = Injector.get(PreferenceHelper.class);
        rewardsManager = Injector.get(RewardTracker.class);
        statusReporter = new WebApiClient.RequestConfig(settings, true, false);
        rewardManager = Injector.get(CatalogManager.class);
        analytics = Injector.get(MetricsTracker.class);
        launchTracker = Injector.get(UsageSessionTracker.class);
        launchPolicy = Injector.get(ConfigParamController.class);
        eventHub = SponsorRewardCompletionTracker.getInstance();
        eventHub.setCompletionListener(this);
        rewardsManager.setListener(this);

    }

    /**
     * Interval 1500 ms on a one-thread pool.
     */
    public RunningAppChecker(Context context) {
        checkIntervalMs = 1500;
        poolSize = 1;
        defaultDelay = 0;

        offerAppName = "";
        pendingPackage = "";
        this.context = context;
        rewardNotifier = new AppSessionTracker(context);
        packageManager = this.context.getPackageManager();
        appVersion = sdk.common.ui.util.AppUtils.getUid(context);
        ownPackageName = context.getPackageName();
        featureEnabled = AppUtils.hasUsageAccess();
        scheduler = new ScheduledThreadPoolExecutor(poolSize);
        // Handler() binds to the constructing thread's looper and fails on a thread without one.
        // Posted reward and campaign callbacks run there.
        mainHandler = new Handler();
    }

    public void saveLaunchState(String offerPkgName, boolean showVpnToast) {
        sdk.common.ui.util.AppUtils.showSponsoredToast(context, offerPkgName, showVpnToast);
        offerAppName = "";
    }

    /**
     * A null reward is ignored entirely. completed marks the reward as sponsored and adds a
     * PARTIAL status.
     */
    @Override
    public void onReward(RewardInfo reward, boolean completed) {
        if(reward != null) {
            Logger.info(logTag, "rewardCompleted:: REWARD_USE_COMPLETION_SENT -> ID: " + reward.rewardId + ", IsSponsoredReward: " + completed);

            Map<String,Object> props = new HashMap<>();
            props.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(reward.rewardId));

            if(completed) {
                props.put(MetricsTracker.EventField.rewardStatus.toString(), "PARTIAL");
            }

            props.put(MetricsTracker.EventField.rewardType.toString(), (completed ? SponsorshipType.SPONSORED: SponsorshipType.NON_SPONSORED).toString());
            analytics.trackEvent(MetricsTracker.EventType.REWARD_USE_COMPLETION_SENT, props);
            rewardNotifier.endSession();
            rewardManager.restartRefreshTimer();
            postRewardSync(reward.packageName);
        }

    }

    @Override
    public void onCampaignCompleted(Campaign campaign) {
        if(campaign != null) {

            Map<String,Object> props = new HashMap<>();
            props.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaign.getId()));
            props.put(MetricsTracker.EventField.rewardType.toString(), SponsorshipType.SPONSORED.toString());
            analytics.trackEvent(MetricsTracker.EventType.REWARD_USE_COMPLETION_SENT, props);
            postOfferCallback(campaign);

        }
        // Runs even when campaign is null, unlike the refresh in onReward.
        rewardManager.restartRefreshTimer();
    }
}
