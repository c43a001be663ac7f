/*
 * Runs as a sticky foreground Android service that keeps the sponsored-app set passed to VpnBase
 * in step with the offer catalog, the installed packages and network changes. onStartCommand shows
 * the foreground notification and, when a stored auth token exists, brings up the SDK and the
 * app's timers; without a token it stops itself. Catalog changes arrive through CatalogObserver,
 * which takes a snapshot and calls updateAllowedUids to rebuild the uid, package and usage maps
 * and then disconnect or reconnect. VPN state updates from StatusNotifyManager feed
 * handleVpnStateChange and updateSessionState, while network changes re-apply the session config.
 * Public static flags are read and cleared by these methods as shared triggers.
 */
package com.meltario.freeway.backgroundtask;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.binding.Injector;
import app.binding.Observables;
import app.context.AppContext;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import net.jalvovia.client.RequestManager;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AbuseTracker;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.CountrySupportTracker;
import com.meltario.freeway.android.CounterEarningUploader;
import com.meltario.freeway.android.EnvironmentManager;
import com.meltario.freeway.android.ExternalRewardsHandler;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.NetworkStateListener;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.OfferCompletionTracker;
import com.meltario.freeway.android.PermissionManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.SessionManager;
import com.meltario.freeway.android.StatusNotifyManager;
import com.meltario.freeway.android.UsageSessionTracker;
import com.meltario.freeway.android.WeatherManager;
import com.meltario.freeway.android.SponsorRewardCompletionTracker;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.ExternalRewardCompletionActivity;
import com.meltario.freeway.android.ui.FreewayLauncherActivity;
import com.meltario.freeway.android.ui.PerAppVpnStateChecker;
import com.meltario.freeway.android.ui.UsageStatsWatcher;
import com.meltario.vpn.ConnectionInfoProvider;
import com.meltario.vpn.SessionState;
import com.meltario.vpn.api.Task;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;
import com.meltario.vpn.cache.UsageEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Manage the sponsored package list and start or stop VPN when needed
 */
@SuppressLint("NewApi")
public class FreewayManageTimerService extends Service
        implements Observer, NetworkStateListener.NetworkChangeListener, Task, RequestManager.ServerTimeListener,
        ConnectionInfoProvider {
    /**
     * When true, this flag makes updateAllowedUids skip its early return and rebuild the maps;
     * that rebuild sets it back to false.
     */
    public static boolean packageInstalled = false;
    static final String TAG = LogFormatter.formatMessage(
            LogFormatter.LogModule.COMMON_UI,
            "ManageTimerService");
    /**
     * Set by the constructor and cleared in onDestroy, so getInstance returns null before the
     * first instance is built and after it is destroyed.
     */
    private static FreewayManageTimerService sInstance;
    /**
     * Keeps execute from calling handleLogout more than once; onStartCommand resets it to false on
     * each start.
     */
    public static boolean callbackSent = false;
    /**
     * When true, updateAllowedUids always rebuilds, then clears the flag and reconnects if any
     * sponsored uid was found, skipping the usual change check.
     */
    public static boolean appStoppedUnexpectedly = false;

    /**
     * A value of zero means unset; buildTunnelParams adds these ids to the tunnel-on event only
     * when both are non-zero and sponsoredPackageName is non-null.
     */
    public static int sponsoredAppId = 0, campaignId = 0
    ;
    public static String sponsoredPackageName = null;
    /**
     * The fixed id passed to startForeground for the one ongoing notification.
     */
    final private int notificationId = 11;
    FreewaySDKManager sdkManager;
    /**
     * Tracks whether startForeground has been called, so repeated starts don't post the
     * notification again and stop only acts once.
     */
    private boolean foregroundActive = false;
    private CatalogManager catalogManager;
    /**
     * The last network state seen; handleNetworkState compares each new state with it to detect a
     * move into CONNECTED, then replaces it. It is first set in onCreate.
     */
    private NetworkStateListener.NetworkState networkStatus;
    private MetricsTracker eventManager;
    private PreferenceHelper preferences;
    private OfferNotificationManager connectionWatcher;
    private ConfigParamController settings;
    private RunningAppChecker timerManager;
    private PackageManager packageManager;
    private ExternalRewardsHandler pendingReward;
    private UsageStatsWatcher packageWatcher;
    /**
     * The same observer instance must be kept so onDestroy can remove exactly what onCreate added
     * to catalogState.
     */
    private Observables.ValueObserver<CatalogManager.CatalogState> catalogObserverSource;

    /**
     * Android creates the service through this no-argument constructor, and each instance records
     * itself as the static instance.
     */
    public FreewayManageTimerService() {
        sInstance = this;
    }

    /**
     * FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent before creating a new one.
     * Tapping the notification opens FreewayLauncherActivity.
     */
    private void startForegroundNotification() {
        if (!foregroundActive) {
            foregroundActive = true;
            PendingIntent contentIntent = PendingIntent.getActivity(
                    this, 0, new Intent(this, FreewayLauncherActivity.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, SdkConfig.notificationAction);
            builder.setContentTitle(getResources().getString(ResourceIds.app_name))
                    .setSmallIcon(AppUtils.getAppIconRes())
                    .setContentIntent(contentIntent);
            Notification note=  builder.build();
            startForeground(notificationId, note);
        }
    }

    /**
     * Only logs and calls VpnBase.disconnectVpn; updateAllowedUids uses it when the last sponsored
     * package disappears.
     */
    private void disconnectVpn() {
        Logger.info(TAG,"disconnectVpn=>disConnecting vpn");
        VpnBase.disconnectVpn();
    }

    /**
     * Initialises the SDK with a null argument only when it is not already initialised, but always
     * re-applies the network-based session config afterwards.
     */
    private void ensureSdkInitialized() {
        if (!sdkManager.isSdkInitialized()) {
            sdkManager.initialize(null);
        }
        applyVpnConfig();
    }

    /**
     * Runs once the SDK is ready. It turns off the tunnel schedule, starts both completion-tracker
     * retry loops and restarts the running-app timer. The request state is reset before
     * startTimer, so the timer starts clean.
     */
    void initAppComponents() {

        setTunnelEnabled(false);
        SponsorRewardCompletionTracker.getInstance().startRetrying();
        OfferCompletionTracker.getInstance().startRetries();
        timerManager.resetRequestState();
        timerManager.startTimer();
        CountrySupportTracker tracker = Injector.get(CountrySupportTracker.class);
        tracker.checkIfNeeded();
        CounterEarningUploader counterUploader = Injector.get(CounterEarningUploader.class);
        counterUploader.scheduleDaily();
        SessionManager.getInstance().reset();
    }

    /**
     * Sends a DEVICE_NETWORK_CHANGE event carrying MCC and MNC from the SIM operator parts; when
     * no parts are available the event is still sent with empty params.
     */
    private void sendNetworkChange() {
        String[] simInfo = NetworkUtils.getSimOperatorParts(getApplicationContext());
        Map<String, Object> params = new HashMap<>();

        if (simInfo != null && simInfo.length > 0) {
            params.put(MetricsTracker.EventField.mcc.toString(), simInfo[0]);
            params.put(MetricsTracker.EventField.mnc.toString(), simInfo[1]);
        }

        eventManager.trackEvent(MetricsTracker.EventType.DEVICE_NETWORK_CHANGE, params);
    }

    /**
     * Builds a SessionState from the current connectivity and hands it to VpnBase.setVpnListener.
     * Collection follows whether the network is mobile, and upload follows whether it is roaming.
     * The first operator code becomes the current token and the second becomes the last user id.
     */
    private void applyVpnConfig() {
        ConnectivityUtil.NetworkState state =
                ConnectivityUtil.getNetworkState(getApplicationContext());
        String[] operatorCodes = state.getOperatorCodes();
        SessionState sessionState = new SessionState();

        sessionState.setCollectionEnabled(state.isMobile());
        sessionState.setUploadEnabled(state.isRoaming());
        if (operatorCodes != null && operatorCodes.length > 0) {
            sessionState.setCurrentToken(operatorCodes[0]);
            sessionState.setLastUserId(operatorCodes[1]);
        }

        VpnBase.setVpnListener(sessionState);
    }

    /**
     * The handler is created on demand, because this can run through the catalog observer before
     * any earlier instance exists.
     */
    private void showPendingReward() {
        if (pendingReward == null) {
            pendingReward = new ExternalRewardsHandler();
        }

        // When an external reward is waiting, one REWARD_EARNED event is logged per offer id and
        // the completion activity is opened. FLAG_ACTIVITY_NEW_TASK is required because the
        // activity is started from a Service context.
        if (pendingReward.isExternalRewardAvailable()) {
            rewardEarned(pendingReward.getNewOfferIds());
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setComponent(new ComponentName(getPackageName(),
                    ExternalRewardCompletionActivity.class.getName()));
            startActivity(intent);
        }

        // Runs whether or not a reward was available.
        pendingReward.showExternalRewardNotification();
    }

    private void stopForegroundNotification() {
        if (foregroundActive) {
            foregroundActive = false;
            // Passing true also removes the notification.
            stopForeground(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    /**
     * Registers the service as auth-token handler, VPN service listener, VPN status observer and
     * network listener, then fetches its collaborators from the Injector. The catalog observer is
     * attached only after the collaborators it uses are set.
     */
    @Override
    public void onCreate() {
        Logger.info(TAG, "ManageTimerService oncreate is called");
        super.onCreate();

        VpnBase.setAuthTokenHandler(this);

        VpnBase.setServiceListener(this);

        StatusNotifyManager.getInstance().addObserver(this);

        NetworkStateListener.addListener(this);

        sdkManager = Injector.get(FreewaySDKManager.class);

        eventManager = Injector.get(MetricsTracker.class);

        catalogManager = Injector.get(CatalogManager.class);

        preferences = Injector.get(PreferenceHelper.class);

        settings = Injector.get(ConfigParamController.class);

        timerManager = Injector.get(RunningAppChecker.class);

        connectionWatcher = Injector.get(OfferNotificationManager.class);

        catalogObserverSource = new CatalogObserver();

        pendingReward = new ExternalRewardsHandler();

        catalogManager.catalogState.addObserver2(catalogObserverSource);

        // UsageStatsWatcher is only started on Lollipop (API 21) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            packageWatcher = new UsageStatsWatcher(getApplicationContext());
            packageWatcher.startWatching();
        }

       // This gives handleNetworkState a baseline to compare the first network callback against.
       networkStatus = NetworkStateListener.getNetworkState(getApplicationContext());
        eventManager.release();
        applyVpnConfig();
    }

    /**
     * Undoes the registrations made in onCreate and onStartCommand and stops the schedulers and
     * timer. If an auth token is still stored, it starts the service again, so only a logout lets
     * it stay stopped.
     */
    @Override
    public void onDestroy() {
        StatusNotifyManager.getInstance().deleteObserver(this);
        Logger.error(TAG, "onDestroy");

        SdkConfig.isForeground = false;
        SponsorRewardCompletionTracker.getInstance().stopScheduler();
        OfferCompletionTracker.getInstance().stopScheduler();
        timerManager.stopTimer();
        // Stop foreground notification
        stopForegroundNotification();

        sInstance = null;

        catalogManager.catalogState.removeObserver(catalogObserverSource);

        NetworkStateListener.removeListener(this);

        VpnBase.removeAuthTokenHandler(this);
        VpnBase.setServiceListener(null);
        RequestManager.clearServerTimeListener();


        // Restart service if not logged out yet
        String token = preferences.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true);
        if (!TextUtils.isEmpty(token)) { AppUtils.startServiceCompat(getApplicationContext(),
                FreewayManageTimerService.class);
        }


    }

    /**
     * Each start resets callbackSent, makes sure the foreground notification is up and registers
     * for server time. With no token the service stops itself. With a token, the SDK is started on
     * one of two paths; if it is already initialised, the app components are started directly.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        callbackSent = false;
        Logger.error(TAG, "service onstart command is called");
        startForegroundNotification();
        RequestManager.setServerTimeListener(this);
        final String token = preferences.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true);
        // Prints the token only when it is empty; any real value is logged as asterisks.
        Logger.error(
                TAG, "Token: " + (TextUtils.isEmpty(token) ? token : "****") + ", Required Permissions Available: "
                        + PermissionManager.getInstance().allRequiredGranted());
        if (!TextUtils.isEmpty(token)) {
            if (!sdkManager.isSdkInitialized()) {
                // For a US country code, uploads and offer checks are enabled and the SDK and app
                // components start at once. Otherwise both stay disabled and initialisation goes
                // through the async initializeSdk path, with callbacks that hold this service.
                if (AppUtils.isUsCountryCode(preferences)) {
                    Logger.info(TAG, "User logged in from US country so not restricting apis before initialization");
                    eventManager.setUploadEnabled(true);
                    sdkManager.setCheckForOffersEnabled(true);
                    sdkManager.initialize(null);
                    initAppComponents();
                } else {
                    eventManager.setUploadEnabled(false);
                    sdkManager.setCheckForOffersEnabled(false);
                    sdkManager.setSponsorshipListener(new EligibilityCallback(this));
                    sdkManager.initializeSdk(new SdkInitListener(this), false);

                }

            } else {
                Logger.info(TAG, "sdk is already initialized so initializing app components");
                initAppComponents();
            }
        } else {
            stopSelf();
        }
        // START_STICKY asks Android to recreate the service after the process is killed, with a
        // null intent.
        return START_STICKY;
    }

    /**
     * Records in preferences that the app's task was removed, so a later start can read
     * IS_APP_IS_KILLED.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        preferences.setBoolean(PreferenceHelper.PrefKey.IS_APP_IS_KILLED, true, true);
        Logger.info(TAG, "onTaskRemoved " + preferences.getBooleanValue(PreferenceHelper.PrefKey.IS_APP_IS_KILLED, true));
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returning null means the service cannot be bound and is used only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by StatusNotifyManager. Null data is ignored; any other value is cast to VpnState, so
     * a different payload type would throw a ClassCastException.
     */
    @Override
    public void update(final Observable observable, final Object data) {

        if (data == null) {
            return;
        }
        Logger.info(TAG, "ManageTimerService update is called." + data.toString());


        handleVpnStateChange((VpnState) data);

        updateSessionState((VpnState) data);

    }

    /**
     * Returns the live instance, or null if none exists.
     */
    public static FreewayManageTimerService getInstance() {
        return sInstance;
    }

    /**
     * Delegates to the reset of sdk.common.ui.util.AppUtils, which is a different class from the
     * imported com.meltario AppUtils.
     */
    public static void resetSponsoredState() {
        sdk.common.ui.util.AppUtils.reset();
    }

    /**
     * Disconnects through VpnBase and then sets launch suppression on timerManager.
     */
    private void reconnectVpn() {
        Logger.info(TAG,"connectVpn=>disConnecting vpn");
        VpnBase.disconnectVpn();
        Logger.info(TAG,"connectVpn=>reconnecting request for vpn");
        timerManager.setLaunchSuppressed(true);
    }

    /**
     * Rebuilds the sponsored package, uid and usage maps from the catalog and the installed apps,
     * then pushes them to VpnBase and sdk.common.ui.util.AppUtils. It disconnects or reconnects when the
     * sponsored set changes.
     */
    public void updateAllowedUids(
            final Map<Integer, CatalogData.Content> currentList
            , Map<String, UsageEntry> data
    , boolean forceSetSponsoredAppDetails) {
        // Collects catalog package names only for logging below.
        final List<String> currentPackageList = new ArrayList<>();
        List<String> packageList = new ArrayList<>();
        boolean isPackageListChanged = false;
        boolean exhaustBasedListChanged = false;

        for(int currentUids : currentList.keySet()){
            currentPackageList.add(currentList.get(currentUids).getPackageName());
            Logger.info(TAG, "setAllowUids=> currentList: packageName = " + currentList.get(currentUids).getPackageName()
                    + ", isSignedAppAllowed: " + currentList.get(currentUids).isAllowStoreSignedOnly());
        }

        Logger.info(TAG,
                "setAllowUids=> mIsPackageInstalled: " + packageInstalled
                        + " , IS_RESET_DONE: " +
                        preferences.getBooleanValue(PreferenceHelper.PrefKey.IS_RESET_DONE,
                        true) + " , forceSetSponsoredAppDetails: " + forceSetSponsoredAppDetails);

        // Returns early unless at least one trigger is set: a newly installed package, the reset
        // flag, a catalog change, the force argument or an unexpected stop. On a full run, the
        // reset flag and packageInstalled are both cleared first.
        if (!packageInstalled && !(preferences.getBooleanValue(PreferenceHelper.PrefKey.IS_RESET_DONE, true)) && !isCatalogChanged(currentList)
                && !forceSetSponsoredAppDetails && !appStoppedUnexpectedly) { return; }

        Logger.info(TAG, "setAllowUids=> ************entered to set uids***********");
        preferences.setBoolean(PreferenceHelper.PrefKey.IS_RESET_DONE, false, true);
        packageInstalled = false;
        final Map<Integer, Integer> uidToCampaign = new HashMap<>();
        Map<String, UsageEntry> authConfig = new HashMap<>();
        final Map<Integer, String> uidToPackage = new HashMap<>();
        int uid = 0;
        packageManager = AppContext.getContext().getPackageManager();
        List<ApplicationInfo> installedAppsList = packageManager
                .getInstalledApplications(PackageManager.GET_META_DATA);
        List<CatalogData.Content> unsignedPackageList = new ArrayList<>();

        // Every installed app is compared with every catalog entry by case-insensitive package
        // name. Results are keyed by uid, so a later match for the same uid overwrites an earlier
        // one in uidToCampaign and uidToPackage.
        for (ApplicationInfo info : installedAppsList) {
            for (int uids : currentList.keySet()) {
                CatalogData.Content currCatalog = currentList.get(uids);
                if (!TextUtils.isEmpty(currCatalog.getPackageName())
                        && currCatalog.getPackageName()
                        .equalsIgnoreCase(info.packageName)) {

                    // The cached authenticity result may be null when nothing has been stored yet
                    // for this package.
                    boolean isAppPreloadedOrSystem = AppUtils.isAppPreloadedOrSystem(info.packageName);
                    Boolean isAppDetailsAuthenticFromDatabase = (Boolean) AbuseTracker.getInstance(getApplicationContext())
                            .getCachedResult(currCatalog.getPackageName());

                    boolean isSignatureAuthentic = AbuseTracker.getInstance(
                            getApplicationContext()).isAuthenticApp(currCatalog.getPackageName(), currCatalog.getSignature(),
                            true);

                    // This changes the catalog entry inside the caller's map, marking preloaded or
                    // system apps as selected.
                    currCatalog.setSelected(isAppPreloadedOrSystem);

                    boolean isPackageEnabledForVpn = PerAppVpnStateChecker.getInstance().isAllowedForVpn(currCatalog.getPackageName());
                    boolean isAppSignatureVerificationRequired = currCatalog.isAllowStoreSignedOnly();

                    // A package counts as sponsored only if per-app VPN allows it and, when the
                    // offer requires store-signed builds, its signature checks out. Usage data is
                    // copied only for accepted packages.
                    if(isPackageEnabledForVpn) {
                        if (isAppSignatureVerificationRequired) {
                            if (isSignatureAuthentic) { //valid -> true, invalid -> false
                                uid = info.uid;
                                packageList.add(currCatalog.getPackageName());
                                uidToCampaign.put(uid, currCatalog.getId());
                                uidToPackage.put(uid, currCatalog.getPackageName());
                                if(data.containsKey(currCatalog.getPackageName())) {
                                    authConfig.put(currCatalog.getPackageName(),
                                            data.get(currCatalog.getPackageName()));
                                }
                            } else { //valid -> false, invalid -> false
                                // Check in database for previously stored authentication result
                                if ((isAppDetailsAuthenticFromDatabase == null)
                                        || ((isAppDetailsAuthenticFromDatabase != null)
                                        && isAppDetailsAuthenticFromDatabase)) {
                                    // The entry is queued for reporting unless the cache
                                    // explicitly says it is not authentic. So null or true queues
                                    // it, and false skips it.
                                    unsignedPackageList.add(currCatalog);
                                }
                            }
                        }
                        else{ // NOT isAppSignatureVerificationRequired
                            packageList.add(currCatalog.getPackageName());
                            uid = info.uid;
                            uidToCampaign.put(uid, currCatalog.getId());
                            uidToPackage.put(uid, currCatalog.getPackageName());
                            if(data.containsKey(currCatalog.getPackageName())) {
                                authConfig.put(currCatalog.getPackageName(),
                                        data.get(currCatalog.getPackageName()));
                            }
                        }
                    }

                    Logger.info(TAG, "setAllowUids=> App info which need to send inside vpn: packageName:=" + " " +
                            "" + info.packageName + " UID:= " + info.uid + " isPackageEnabledForVpn:= " + isPackageEnabledForVpn +
                            " isAllowStoreSignedOnly:= " + isAppSignatureVerificationRequired +
                            " isAuthenticApp:= " + isSignatureAuthentic);
                }
            }
        }

        // The list is reported even when it is empty.
        AbuseTracker.getInstance(
                getApplicationContext()).reportUnsignedApps(unsignedPackageList);

        // Accepted packages are passed on as excluded apps, and the previous list is read before
        // it is overwritten below.
        VpnBase.setExcludedApps(packageList);
        List<String> prevFilteredPackagesList = sdk.common.ui.util.AppUtils.getPackageList();


        // The list counts as changed in three cases. If the old list was empty and the new one is
        // not, it changed. If the old list was non-empty and the new one is empty, it changed as
        // an exhaust case. If both are non-empty, it changed when the two differ as sets. For
        // example, old [a,b] and new [a] is a change without exhaust, while two empty lists are no
        // change.
        if (((prevFilteredPackagesList == null)
                || (prevFilteredPackagesList != null && prevFilteredPackagesList.size() == 0))
                && (packageList.size() > 0)
                ) {
            Logger.info(TAG,
                    "prevFilteredPackagesList == null OR 0 && filterdPackageListSize > 0, " +
                            "It means only very first entry in Active offer list.");
            isPackageListChanged = true;
        } else if ((prevFilteredPackagesList != null && prevFilteredPackagesList.size() > 0)
                && (packageList.size() == 0)
                ) {
            Logger.info(TAG,
                    "prevFilteredPackagesListSize > 0 && filterdPackageListSize == 0, " +
                            "It means very last Active offer is exhaust.");
            isPackageListChanged = true;
            exhaustBasedListChanged = true;
        } else if ((prevFilteredPackagesList != null && prevFilteredPackagesList.size() > 0)
                && (packageList.size() > 0) &&
                (!prevFilteredPackagesList.containsAll(packageList) ||
                        !packageList.containsAll(prevFilteredPackagesList))
                ) {
            Logger.info(TAG,
                    "An offer is claimed or exhaust so package list is changed.");
            isPackageListChanged = true;
        }


        // The old uid-to-package map is captured before setHostNames replaces it, only so both can
        // be logged.
        Map<Integer, String> prevUidToPackageList = VpnBase.getHostNames();
        // Publishes the new package list, usage entries, uid maps and the full catalog map. The
        // catalog map becomes the previous list that isCatalogChanged compares against next time.
        sdk.common.ui.util.AppUtils.refreshConnections(packageList);
        sdk.common.ui.util.AppUtils.setPackageList(packageList);
        sdk.common.ui.util.AppUtils.setConnections(authConfig);
        sdk.common.ui.util.AppUtils.setUidCounts(uidToCampaign);
        sdk.common.ui.util.AppUtils.setInfoByUid(currentList);
        VpnBase.setRouteMap(uidToCampaign);
        VpnBase.setHostNames(uidToPackage);

        Logger.info(TAG, "******************<Sponsored packages to set in vpn>*************************");
        if (prevFilteredPackagesList != null && prevFilteredPackagesList.size() != 0) {
            Logger.info(TAG, "setAllowUids=> " + "old sponsored Package List: " + prevFilteredPackagesList.toString());
        } else {
            Logger.info(TAG, "setAllowUids=> " + "old sponsored Package List is blank");
        }

        if (packageList.size() == 0) {
            Logger.info(TAG, "setAllowUids=> " + "current sponsored Package List is blank");
        } else {
            Logger.info(TAG, "setAllowUids=> " + "current sponsored Package List: " + packageList.toString());
        }

        if (uidToCampaign.size() == 0) {
            Logger.info(TAG, "setAllowUids=> " + "current sponsored Uids to sponsored ContentId map blank map is blank");
        } else {
            Logger.info(TAG, "setAllowUids=> " + "current sponsored Uids to sponsored ContentId map: " + uidToCampaign.toString());
        }

        if (prevUidToPackageList != null && prevUidToPackageList.size() != 0) {
            Logger.info(TAG, "setAllowUids=> " + "old sponsored Uids to sponsored Packages map: " + prevUidToPackageList.toString());
        } else {
            Logger.info(TAG, "setAllowUids=> " + "old sponsored Uids to sponsored Packages map is blank");
        }

        if (uidToPackage.size() == 0) {
            Logger.info(TAG, "setAllowUids=> " + "current sponsored Uids to sponsored Packages blank map is blank");
        } else {
            Logger.info(TAG, "setAllowUids=> " + "current sponsored Uids to sponsored Packages map: " + uidToPackage.toString());
        }
        Logger.info(TAG, "******************</Sponsored packages to set in vpn>*************************");

        Logger.info(TAG, "setAllowUids=> isPackageListChanged: " + isPackageListChanged);
        // After an unexpected stop, the change check is bypassed and the flag is cleared. A
        // reconnect happens only if some sponsored uid was found.
        if (appStoppedUnexpectedly) {
            appStoppedUnexpectedly = false;
            Logger.info(TAG, "app stopped unexpectedly so connecting vpn");
            if (uidToCampaign.size() > 0) {
                reconnectVpn();
            }
        } else {
            // A change is acted on only when AppUtils reports it is synced. An exhaust change
            // disconnects; any other change goes through reconnectVpn.
            if (sdk.common.ui.util.AppUtils.isSynced() && isPackageListChanged) {
                Logger.info(TAG, "setAllowUids=>isPackageListChanged");
                if (exhaustBasedListChanged) {
                    disconnectVpn();
                } else {
                    reconnectVpn();
                }
            }
        }

    }


    /**
     * CONNECTED calls startSessionWithFlags(true, true), and IDLE calls it with (false, true);
     * every other state leaves the session alone.
     */
    private void updateSessionState(VpnState state) {
        Logger.info(TAG, "setSessionState state = " + state);
        if (state == VpnState.CONNECTED) {
            sdkManager.startSessionWithFlags(true, true);
        } else if (state == VpnState.IDLE) {
            sdkManager.startSessionWithFlags(false, true);
        }
    }

    /**
     * The branch is chosen by the live VpnBase state, not by the argument. If the live state is
     * IDLE, DELETED is broadcast and a tunnel-off event is sent, and the method returns without
     * broadcasting the passed state. Otherwise the passed state decides the event, and it is
     * broadcast if non-null.
     */
    private void handleVpnStateChange(VpnState state) {
        Enum<VpnState> connectionState = VpnBase.getVpnState();
        Logger.info(TAG, " current state: " + connectionState.toString());
        if (connectionState == VpnState.IDLE) {
            broadcastVpnState(VpnState.DELETED);
            timerManager.resetRequestState();
            Injector.get(MetricsTracker.class).trackEvent(MetricsTracker.EventType.FREEWAY_TUNNEL,
                    buildTunnelParams(false), EventTarget.Freeway);
            return;
        } else {
            if (state != null) {
                switch (state) {
                    case CONNECTED:
                        Injector.get(MetricsTracker.class).trackEvent(MetricsTracker.EventType.FREEWAY_TUNNEL,
                                buildTunnelParams(true), EventTarget.Freeway);
                        break;
                    case FAILED:
                    // Each of these resets the timer's request state and sends a tunnel-off event,
                    // which also clears the static sponsored ids through buildTunnelParams. Any
                    // state not listed sends no event.
                    case IDLE:
                    case DELETED:
                        timerManager.resetRequestState();
                        Injector.get(MetricsTracker.class).trackEvent(MetricsTracker.EventType.FREEWAY_TUNNEL,
                                buildTunnelParams(false), EventTarget.Freeway);
                        break;
                }
            }
        }

        Logger.info(TAG, "state " + state);
        if (state != null) {
            broadcastVpnState(state);
        }
    }

    /**
     * Forwards the flag to the weather schedule reset; initAppComponents passes false and a
     * network reconnect passes true.
     */
    private void setTunnelEnabled(boolean enabled) {
       WeatherManager.getInstance().resetWeatherSchedule(enabled);
    }

    /**
     * The catalog counts as changed when the stored map is null or a different size. Otherwise,
     * each current entry must match some stored entry with the same id and the same store-signed
     * flag. The first current entry with no match ends the scan with true. For example, current
     * {id 5, signed-only} against stored {id 5, not signed-only} returns true.
     */
    private boolean isCatalogChanged(Map<Integer, CatalogData.Content> currentList) {

       boolean isCatalogChanged = false;

        Map<Integer, CatalogData.Content> previousList = sdk.common.ui.util.AppUtils.getInfoByUid();

        // Two empty maps have equal size and skip the loop, so they report no change.
        if(previousList == null || (currentList.size() != sdk.common.ui.util.AppUtils.getInfoByUid().size()))
            isCatalogChanged =  true;
        else {

            for (int uids : currentList.keySet()) {
                // The labelled block lets a match jump straight to the next current entry, leaving
                // the flag false for that entry.
                contentLoop:
                {
                    CatalogData.Content currentContent = currentList.get(uids);
                    for (int idAlongWithIsAllowStoreSignedOnly : sdk.common.ui.util.AppUtils.getInfoByUid().keySet()) {
                        CatalogData.Content prevContent = sdk.common.ui.util.AppUtils.getInfoByUid().get(idAlongWithIsAllowStoreSignedOnly);

                        if (currentContent.getId() == prevContent.getId() && currentContent.isAllowStoreSignedOnly() == prevContent.isAllowStoreSignedOnly()) {
                            isCatalogChanged = false;
                            break contentLoop;
                        } else {
                            isCatalogChanged = true;
                        }
                    }
                }
                if (isCatalogChanged)
                    break;
            }
        }
        Logger.info(TAG, "isCatalogAppListChanged=> is catalog changed: " + isCatalogChanged);

        return isCatalogChanged;
    }

    /**
     * Stores each server time reported by RequestManager under its tag through
     * AppUtils.saveServerTime.
     */
    @Override
    public void onServerTime(String tag, long time) {
        AppUtils.saveServerTime(tag, time);
    }

    /**
     * A uid can belong to several packages that share it. The first one with a stored usage entry
     * is returned; the result is null if the uid has no packages or none has an entry.
     */
    @Override
    public UsageEntry getUsageForUid(int uid) {
        String[] info = AppContext.getContext().getPackageManager().getPackagesForUid(uid);
        UsageEntry usageData = null;
        if(info != null){
            for(String packageName : info) {
                usageData =  sdk.common.ui.util.AppUtils.getConnection(packageName);
                if(usageData != null) {
                    break;
                }

            }

        }

        Logger.info(TAG, "callback to get usage data info for uid: " + uid + " , packageName: " + Arrays.toString(info) +
                " , usageData is null: " + (usageData == null));

        return usageData;
    }

    /**
     * For an on event, the campaign, app id and package are added only when all three statics are
     * set, and on_or_off is "1". An off event clears those statics as a side effect and sends "0",
     * so the ids must be set again before the next on event.
     */
    private Map<String, Object> buildTunnelParams(boolean enabled) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (enabled) {

            if (sponsoredPackageName != null
                    && sponsoredAppId != 0
                    && campaignId != 0
                    ) {
                params.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));
                params.put(MetricsTracker.EventField.appId.toString(), String.valueOf(sponsoredAppId));
                params.put(MetricsTracker.EventField.packageName.toString(), sponsoredPackageName);
            }
            params.put(MetricsTracker.EventField.on_or_off.toString(), "1");
        } else {
            sponsoredAppId = 0;
            campaignId = 0;
            sponsoredPackageName = null;
            params.put(MetricsTracker.EventField.on_or_off.toString(), "0");
        }
        return params;
    }

    /**
     * sendBroadcastSync delivers to the registered local receivers on the calling thread before
     * returning, so receivers see states in the order they are sent.
     */
    private void broadcastVpnState(VpnState vpnState) {
        Logger.info(TAG, vpnState.name());
        // Broadcast to my receivers
        Intent intent = new Intent();
        intent.setAction("com.meltario.freeway.android.vpn_state.mobifonego");
        intent.putExtra("state", vpnState.name());
        LocalBroadcastManager.getInstance(
                getApplicationContext()).sendBroadcastSync(intent);
    }

    @Override
    public void onNetworkChanged(Intent data, NetworkStateListener.NetworkState newState) {
        handleNetworkState(newState);
    }

    /**
     * Runs setup only on a move into CONNECTED from any other state. It enables the tunnel
     * schedule, makes sure the SDK is up with a fresh session config, reports MCC and MNC, and
     * flushes VPN stats. Repeated CONNECTED callbacks do nothing, and the new state is always
     * stored for the next comparison.
     */
    private void handleNetworkState(NetworkStateListener.NetworkState state) {
        Logger.info(TAG, "***** STARTS *****");
        Logger.info(TAG, "sNetworkStatus : " + networkStatus.getState() + " Type: " + networkStatus.getType());
        Logger.info(TAG, "New NetworkStatus : " + state.getState() + " Type: " + state.getType());
        // A change of state or type is only logged here and changes no behaviour.
        if (networkStatus.getState() != state.getState() || networkStatus.getType() != state.getType()) {
            Logger.info(TAG, "Network change found. Eligibility = false");
           }

        switch (state.getState()) {
            case NO_CONNECTION:
            case NOT_CONNECTED:
                Logger.info(TAG, "Case : Not Connected || No Connection || Roaming.");
                // Do nothing.
                if (networkStatus.getState() != NetworkStateListener.ConnectionState.NOT_CONNECTED
                        && networkStatus.getState() != NetworkStateListener.ConnectionState.NO_CONNECTION) {
                    Logger.info(TAG, "Total Connectivity Lost");
                }
                break;
            case CONNECTING:
                Logger.info(TAG, "Case : Connection");
                // Do nothing.
                break;
            case CONNECTED:
                Logger.info(TAG, "Case: Connected");
                if (state.getState() == NetworkStateListener.ConnectionState.CONNECTED &&
                        networkStatus.getState() != state.getState()) {
                    setTunnelEnabled(true);
                    ensureSdkInitialized();
                    sendNetworkChange();
                    VpnBase.flushStats();
                  }
                break;
        }
        networkStatus = state;
        Logger.info(TAG, "Updated sNetworkStatus : " + networkStatus.getState());
        Logger.info(TAG, "***** ENDS *****");
    }

    /**
     * The Task callback asks the application to log out, at most once per onStartCommand, because
     * of callbackSent.
     */
    @Override
    public void execute() {
        if (!callbackSent) {
            BaseFreewayApplication2.getInstance().handleLogout(false);
            callbackSent = true;
        }
    }

    /**
     * Reacts to catalog state changes by rebuilding and pushing all sponsored-app data; states
     * other than the three listed are ignored.
     */
    private class CatalogObserver extends Observables.ValueObserver<CatalogManager.CatalogState> {
        @Override
        public void onChanged(Observables.Value<CatalogManager.CatalogState> observable,
                              Object... hints) {
            CatalogManager.CatalogState state = observable.get();
            Logger.info(TAG, "state: " + state.toString());

            switch (state) {
                // There is no break here, so AVAILABLE first shows any pending reward when the app
                // is in the foreground and then falls through to the same rebuild as the other two
                // states.
                case AVAILABLE:
                    if (SdkConfig.isForeground) {
                        showPendingReward();
                    }
                case NO_CHANGE:
                case NOT_AVAILABLE:
                    CatalogManager.CatalogSnapshot snapshot = catalogManager.buildStateSnapshot();
                    if (EnvironmentManager.isStaging()) {
                        for (String s : snapshot.offerUsage.keySet()) {
                            UsageEntry entry = snapshot.offerUsage.get(s);
                            Logger.error(
                                    TAG, "usages CampaignId to set: " + entry.getCampaignId());
                        }
                    }
                    // usages is the snapshot's own map, so adding the VPN session under this app's
                    // package name also adds it to the data passed to updateAllowedUids.
                    Map<String, UsageEntry> usages = snapshot.offerUsage;

                    final UsageEntry vpnUsage = SessionManager.getInstance().getVpnSession();
                    if (vpnUsage != null) {
                        usages.put(getPackageName(), vpnUsage);
                    }
                     Map<Integer, CatalogData.Content> allowedApps = snapshot.offerById;
                    if (allowedApps != null) {
                        // A rebuild is attempted only when the snapshot has an offer map, and
                        // force is passed as false, so the trigger checks in updateAllowedUids
                        // still apply.
                        FreewayManageTimerService.this.updateAllowedUids(allowedApps,
                                snapshot.offerUsage ,false);
                    }
                    VpnBase.setUsageCache(usages);
                    VpnBase.setPolicyMap(snapshot.offerToCampaign);
                    VpnBase.setAppStates(snapshot.campaignInApp);
                    VpnBase.setPortMap(snapshot.campaignToGroup);
                    sdk.common.ui.util.AppUtils.setNameByUid(snapshot.offerToKey);
                    // The background offer check is skipped when the app runs in a sandbox
                    // context.
                    if(!AppUtils.isInSandboxContext(getApplicationContext(), getPackageName())) {
                        connectionWatcher.startBackgroundCheck();
                    }

                    UsageSessionTracker usageSessionTracker = Injector.get(UsageSessionTracker.class);
                    usageSessionTracker.setCampaigns(catalogManager.collectActiveCampaigns());
                    usageSessionTracker.sendCampaignSummary(snapshot.offerRefs);
                    break;
            }
        }
    }

    /**
     * Sends one REWARD_EARNED event per campaign id to all targets, each tagged with the stored
     * operator id; a null or empty list sends nothing.
     */
    private void rewardEarned(List<Integer> campids) {
        if (campids == null || campids.size() <= 0) {
            return;
        }

        for (int cid : campids
                ) {
            Map<String, Object> params = new HashMap<>();
            params.put(MetricsTracker.EventField.campaignId.toString(),
                    String.valueOf(cid));
            params.put(MetricsTracker.EventField.operatorId.toString(),
                    String.valueOf(preferences.getInt(
                            PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));

            // This local variable hides the eventManager field and is fetched fresh from the
            // Injector for each id.
            MetricsTracker eventManager = Injector.get(MetricsTracker.class);
            eventManager.trackEvent(MetricsTracker.EventType.REWARD_EARNED, params,
                    EventTarget.All);

        }
    }
}
