/*
 * Application subclass that sets up the app when the process starts and clears user state on
 * logout. onCreate sets the global context and registers components first, because later steps
 * fetch them from Injector. If checkProcessAccess returns true, onCreate returns at once, skipping
 * super.onCreate and all remaining setup. Otherwise it starts two init threads, configures the VPN
 * layer with brand, OS and preference values, loads the brand's typefaces into NetworkUtils and
 * registers receivers on newer Android versions. onBeforeLogout stops timers, sessions,
 * notifications, the VPN and the SDK, then clears stored user preferences.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.multidex.MultiDex;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.facebook.appevents.AppEventsLogger;
import com.meltario.freeway.android.common.UpdateTrigger;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.endpoints.StatsCollector;
import com.meltario.freeway.android.headsup.NotificationActionReceiver;
import com.meltario.freeway.android.routing.VpnController;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;
import com.meltario.freeway.backgroundtask.RunningAppChecker;
import com.meltario.freeway.receiver.AppUpdateBroadcastReceiver;
import com.meltario.freewaysdk.android.base.SessionHolder;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.eligibility.VpnData;

import java.util.HashMap;
import java.util.Map;

public class BaseFreewayApplication extends BaseFreewayApplication2 {

    /**
     * The service lookup can return null, so the null case is skipped; otherwise all of this app's
     * notifications are removed.
     */
    private void cancelNotifications(Context context) {
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationMgr != null)
            notificationMgr.cancelAll();
    }

    /**
     * The thread starts at once and runs alongside the rest of onCreate, so its work may finish
     * after onCreate returns.
     */
    private void startContextInit() {
        Thread conxtxtInitThread = new ContextInitThread(this);
        conxtxtInitThread.start();
    }

    /**
     * Like startContextInit, this runs on its own thread alongside onCreate.
     */
    private void startAppInit() {
        Thread conxtxtInitThread = new AppInitThread(this);
        conxtxtInitThread.start();
    }


    /**
     * Tears down per-user state in order. The screen-recording session is stopped and a new one
     * started at once. The VPN service is stopped, then the SDK destroyed, then the local IP
     * cleared and the VPN disconnected. User preferences are cleared only after that.
     */
    @Override
    protected void onBeforeLogout(Context context) {
        AppInstallDialogHandler.getInstance().clearPending();
        AppseeManager.getInstance().stopPreviousSession(false, true);
        AppseeManager.getInstance().startNewSession();
        Injector.get(BranchCreditManager.class).endSession();
        stopTimers();
        cancelNotifications(context);
        VpnBase.stopVpnService(context);
        Injector.get(FreewaySDKManager.class).destroySdk();
        StatsCollector.getInstance().disable();
        VpnBase.setLocalIp(null);
        VpnBase.disconnectVpn();
        clearUserPreferences(context);
        // The timer service is stopped, and its static sponsored state is reset separately.
        stopService(new Intent(context, FreewayManageTimerService.class));
        FreewayManageTimerService.resetSponsoredState();
        WeatherManager.getInstance().cancelRefreshTimer();
        Injector.get(RunningAppChecker.class).clearNotification();
        Injector.get(UsageSessionTracker.class).shutdown();
        SessionHolder.clear();
        TriposoManager.getInstance().stopLocationUpdates();
        WeatherManager.getInstance().unregisterLocationListener();
    }

    /**
     * MultiDex.install needs the base context, so it must follow super.attachBaseContext, and it
     * must run before classes from secondary dex files are used.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    /**
     * Sends a one-entry config map; onCreate calls this just before its second setVpnConfigs call
     * with the OS and stats flags.
     */
    private void applyProductName() {
        Map<String, String> configs = new HashMap<>();
        configs.put("productName", "FREEWAY");
        VpnBase.setVpnConfigs(configs);
    }


    /**
     * Returns a new DialogHelper bound to the given activity on each call.
     */
    @Override
    public DialogHelper createStartScreen(final Activity activity) {
        return new DialogHelper(activity);
    }

    @Override
    public void onCreate() {
        // The log prefix comes from the active brand's display name.
        AppContext.setContext(getApplicationContext());
        LogFormatter.setPrefix(BrandConfig.brand.getDisplayName());
        Injector.install(new AppServiceRegistrar(this));
        // Works only because AppServiceRegistrar was installed on the line before.
        ConfigParamController paramController = Injector.get(ConfigParamController.class);

        // CleverTap setup runs before checkProcessAccess, so it happens even in processes that
        // return early.
        if (AppUtils.isClevertapEnabled(paramController)) {
            BrandConfig.initialize(null);
            ActivityLifecycleCallback.register(this);
        }
        // Returning here skips super.onCreate and all later setup.
        if (checkProcessAccess()) {
            return;
        } else {
            super.onCreate();
        }
        AppUtils.initUsageAccessState(getApplicationContext());
        // Background services are registered only after super.onCreate has run.
        Injector.install(new BackgroundServiceRegistrar(this));
        AppUtils.initializeAppsFlyer();
        startContextInit();
        startAppInit();
        NetworkUtils.setCachedValue(Build.VERSION.RELEASE);
        final PreferenceHelper prefController = Injector.get(PreferenceHelper.class);
        VpnController.getInstance().init(getApplicationContext());
        setAppNameForBrand();

        Map<String, String> configs = new HashMap<>();
        // On API 21 and above the flag is "true" and setSynced(true); otherwise "false" and false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            configs.put("isLollipopOs", String.valueOf(true));
            sdk.common.ui.util.AppUtils.setSynced(true);
        } else {
            configs.put("isLollipopOs", String.valueOf(false));
            sdk.common.ui.util.AppUtils.setSynced(false);
        }
        // Stats collection defaults to true when the preference is unset.
        boolean shouldCollectNonSponsoredStats = (prefController.getBooleanValue(PreferenceHelper.PrefKey.SHOULD_NON_SPONSORED_STATS_COLLECT, true));
        configs.put("should_collect_non_sponsored_stats", String.valueOf(shouldCollectNonSponsoredStats));
        applyProductName();
        VpnBase.setVpnConfigs(configs);
        sdk.common.ui.util.AppUtils.setCacheLoaded(true);
        // Two brands load every slot from one .otf family, using the same Regular file for body
        // and secondary. All other brands use a .ttf family, except the secondary and primary
        // slots, which come from another family.
        switch (BrandConfig.brand) {

			case MYDATA:
			case MOBIFONEGO:
				NetworkUtils.numberTypeface = Typeface.createFromAsset(getAssets(), "fonts/san-francisco/SanFrancisco-Black.otf");
				NetworkUtils.symbolTypeface = Typeface.createFromAsset(getAssets(), "fonts/san-francisco/SanFrancisco-Bold.otf");
				NetworkUtils.iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/san-francisco/SanFrancisco-ItalicBold.otf");
				NetworkUtils.buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/san-francisco/SanFrancisco-ItalicMedium.otf");
				NetworkUtils.labelTypeface = Typeface.createFromAsset(getAssets(), "fonts/san-francisco/SanFrancisco-ItalicRegular.otf");
				NetworkUtils.titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/san-francisco/SanFrancisco-Light.otf");
				NetworkUtils.captionTypeface = Typeface.createFromAsset(getAssets(), "fonts/san-francisco/SanFrancisco-Medium.otf");
				NetworkUtils.bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/san-francisco/SanFrancisco-Regular.otf");
				NetworkUtils.secondaryTypeface = Typeface.createFromAsset(getAssets(), "fonts/san-francisco/SanFrancisco-Regular.otf");
				NetworkUtils.primaryTypeface = Typeface.createFromAsset(getAssets(), "fonts/san-francisco/SanFrancisco-Semibold.otf");

                break;
            default:

                NetworkUtils.numberTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Black.ttf");
                NetworkUtils.symbolTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Bold.ttf");
                NetworkUtils.iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-ItalicBold.ttf");
                NetworkUtils.buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-ItalicMedium.ttf");
                NetworkUtils.labelTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-ItalicRegular.ttf");
                NetworkUtils.titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Light.ttf");
                NetworkUtils.captionTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Medium.ttf");
                NetworkUtils.bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Regular.ttf");
                NetworkUtils.secondaryTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Titillium-Regular.otf");
                NetworkUtils.primaryTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Titillium-Semibold.otf");

                break;
        }
        EnvironmentManager.initialize(this);
        // App events are activated for one brand only.
        if (BrandConfig.brand == BrandConfig.Brand.MOBIFONEGO) {
            AppEventsLogger.activateApp(this);
        }


        AppUtils.resetAppConfig(prefController);

        final PreferenceHelper preferenceHelper = Injector.get(PreferenceHelper.class);

        // The VPN layer gets the stored user id, the stored auth token as its local address, and
        // the API base URL built from preferences.
        VpnBase.setUserId(preferenceHelper.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
        VpnBase.setLocalAddress(preferenceHelper.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true));
        VpnBase.setCustomEndpoint(ApiEndpoints.getApiBaseUrl(preferenceHelper));
        SponsoredAppInstallTracker.getInstance().sendInstallingEvents();

        // On API 26 and above, the app-update and network-change receivers are registered at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtils.registerNetworkReceiver(this, UpdateTrigger.APP_UPDATE, new AppUpdateBroadcastReceiver());
            AppUtils.registerNetworkReceiver(this, UpdateTrigger.NETWORK_CHANGE, new NetworkStateListener());
        }
        // The notification action receiver is registered only on Android Q or above.
        if(AppUtils.isAndroidQOrAbove()) {
            NotificationActionReceiver.register(this);
        }
    }

    /**
     * Maps each brand to the name passed to VpnData. Any brand not listed gets "MeltarioVPN".
     */
    private void setAppNameForBrand() {
        // Every case, including default, assigns a name, so the empty start value never reaches
        // VpnData.
        String appName = "";
        switch (BrandConfig.brand) {
            case ZRONET:
                appName = "ZroNet";
                break;
            case MYDATA:
                appName = "MyData";
                break;
            case MOBIFONEGO:
                appName = "mobifoneGo";
                break;
            case ROAMFREE:
                appName = "RoamFree";
                break;

            case VODACOM_DATAPASS:
                appName = "DataPass";
                break;


            default:
                appName = "MeltarioVPN";
        }
        VpnData.setAppName(appName);
    }

}
