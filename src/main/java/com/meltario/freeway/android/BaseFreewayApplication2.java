/*
 * Base Application that sets up dependency injection, keeps static references to itself and the
 * current screen, and runs the app's logout, timer-shutdown and exit paths. onCreate must run
 * first: it publishes the instance, registers the activity lifecycle listener and installs the
 * ModuleRegistry. Only after that can the Injector lookups in the other methods resolve. Logout
 * starts at handleLogout or logoutWithOptions, which chooses between logoutForReason, an error
 * dialog posted to currentActivity, or logoutWithErrorCode. Every one of these paths first calls
 * the onBeforeLogout hook. The static fields currentActivity, finishBroadcastEnabled and
 * appProcessListingBlocked are shared process-wide state read and written by these methods.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.binding.Injector;
import app.context.AppContext;
import app.core.util.BackgroundExecutor;
import lib.ui.res.R;

import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.analytics.LogoutTracker;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.billing.OperatorBillingHelper;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.ui.CustomExceptionHandler;
import com.meltario.freewaysdk.android.OperatorType;
import com.meltario.vpn.api.VpnBase;

/**
 * Responsibilities beyond wiring modules via Injector:
 * - Track application foreground state and BaseActivity currentActivity for dialogs
 * - Create notification channels and register the app uid with the VPN
 * - Timer lifecycle (catalog refresh, reward & top-up polling, operator billing)
 * - Forced logout flows (manual, auth-token invalid, silent error code)
 * - Application exit and finish broadcast handling
 */
public abstract class BaseFreewayApplication2 extends AppContext {

    /**
     * Tag built once and passed to every Logger call in this class.
     */
    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "BaseFreewayApplicationLib") ;
    /**
     * Gates sendFinishBroadcast; the dialog branch of logoutWithOptions sets it to false and no
     * code here sets it back, so later finish broadcasts from this class are skipped after that.
     */
    public static boolean finishBroadcastEnabled = true;
    /**
     * Assigned at the start of onCreate; getInstance returns null before then.
     */
    private static BaseFreewayApplication2 instance;
    /**
     * Used as the context for a manual logout and as the UI-thread host for the invalid-token
     * dialog.
     */
    public static BaseActivity currentActivity;
    /**
     * Written only by checkProcessAccess, caching its last result.
     */
    public static boolean appProcessListingBlocked = false;
    /**
     * Not assigned in this class; getAppInForeground returns whatever value was last stored here.
     */
    protected boolean appInForeground;
    /**
     * Null until onCreate fetches it from the Injector, which is why stopTimers checks it;
     * clearUserPreferences dereferences it without a check.
     */
    protected CatalogManager catalogRefreshTimer;
    /**
     * Created at field initialisation with a back-reference to this application, but only
     * registered in onCreate.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleListener(this);

    public static BaseFreewayApplication2 getInstance() {
        return instance;
    }

    private void createNotificationChannels() {
        // The default-importance channel is titled with the app name; the heads-up channel uses
        // IMPORTANCE_HIGH so its notifications can pop up.
        AppUtils.createNotificationChannel2(SdkConfig.notificationAction,
                AppUtils.getAppName(this), NotificationManager.IMPORTANCE_DEFAULT);

        AppUtils.createNotificationChannel2(SdkConfig.headsUpAction,
                "Notifications", NotificationManager.IMPORTANCE_HIGH);

    }

    private void clearSessionData() {
        // Session clearing is done by re-running the SessionManager2 SDK initialisation.
        SessionManager2 sessionManager = SessionManager2.getInstance();
        sessionManager.initializeSdk();
    }

    private void registerAppUid() {
        int uid;
        try {
            // Reads this package's own Linux uid; if the lookup fails nothing is passed to VpnBase
            // and the error is only logged.
            uid = getPackageManager().getApplicationInfo(getPackageName(), 0).uid;
            VpnBase.setRetryCount(uid);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, "Package Name Not Found.");
        }
    }

    /**
     * @return true if application is running in foreground
     */
    public boolean getAppInForeground() {
        return appInForeground;
    }

    protected boolean checkProcessAccess() {
        // Probes access by calling getRunningAppProcesses and discarding the result; a
        // SecurityException means listing is blocked, so the method returns true and caches that
        // in appProcessListingBlocked.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        try {
            // Try getting the running app processes
            am.getRunningAppProcesses();
        } catch (SecurityException e) {
            appProcessListingBlocked = true;
            return true;
        }
        appProcessListingBlocked = false;
        return false;
    }

    /**
     * Stop all application timers
     */
    public void stopTimers() {
        Logger.info(logTag,"Timers Stopped");
        if (null != catalogRefreshTimer) {
            // stop timer for polling on new campaign
            catalogRefreshTimer.stopRefreshTimer();
            Logger.info(logTag,"Catalog refresh timer stopped");
        }

        //stop the timers
        RewardStatusManager rewardStatusManager = Injector.get(RewardStatusManager.class);
        // Each Injector lookup is null-checked before use, so a missing binding is skipped rather
        // than crashing the shutdown.
        TopUpStatusManager topUpStatusManager = Injector.get(TopUpStatusManager.class);
        CountrySupportTracker countrySupportTracker = Injector.get(CountrySupportTracker.class);
        CounterEarningUploader counterEarningUploader = Injector.get(CounterEarningUploader.class);

        if (null != rewardStatusManager) {
            rewardStatusManager.stopPolling();
        }
        if (null != topUpStatusManager) {
            topUpStatusManager.stopPolling();
        }
        if (null != countrySupportTracker) {
            countrySupportTracker.cancelScheduled();
        }

        // release pending session upload
        if (null != counterEarningUploader) {
            // The uploader is flushed rather than stopped, so pending earnings are sent before
            // background work is cancelled below.
            counterEarningUploader.triggerUpload();
        }

        BackgroundExecutor.cancelAll();

        // Only these two brand configurations bind an operator billing helper; its Injector result
        // is used without a null check.
        if (BrandConfig.isMobifonego() || BrandConfig.isMyData()) {
            OperatorBillingHelper operatorBillingHelper = Injector
                    .get(OperatorBillingHelper.class);
            operatorBillingHelper.suspend();
        }
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so getInstance already works during the parent's
        // initialisation.
        instance = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // Must precede every Injector.get call, including the one on the next line.
        Injector.install(new ModuleRegistry(this));
        catalogRefreshTimer = Injector.get(CatalogManager.class);

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Wraps the previous default handler so it is still chained; the instanceof check stops a
        // second wrap if one is already installed.
        if (!(handler instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, handler));
        }
        createNotificationChannels();

        if (BrandConfig.isRoamfree()) {
            MpccActivationHandler.initialize();
        }

        //Register application uid to VPN.
        registerAppUid();
    }


    /**
     * Subclasses supply the dialog helper for the start screen shown on the given activity.
     */
    public abstract DialogHelper createStartScreen(Activity activity);


    /**
     * Runs the logout hook, flags a forced upgrade in preferences, then starts the launcher
     * through an implicit action; FLAG_ACTIVITY_NEW_TASK allows a non-activity context.
     */
    public void openLauncherActivity(Context context) {
        onBeforeLogout(context);
        Intent i = new Intent();
        i.setAction("com.meltario.sponsered.open.launcher.activity_freeway_2.0.mobifonego");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        PreferenceHelper helper = Injector.get(PreferenceHelper.class);
        helper.setBoolean(PreferenceHelper.PrefKey.IS_FORCE_UPGRADE_AVAILABLE, true, true);
        context.startActivity(i);

    }

    public static void setCurrentActivity(BaseActivity activity) {
        BaseFreewayApplication2.currentActivity = activity;
    }

    /**
     * Empty hook called at the start of every logout path; subclasses override it for app-specific
     * cleanup.
     */
    protected void onBeforeLogout(Context context) {
        //To be implemented by individual applications
    }

    /**
     * Passing a null activation mode means no logout event is sent, but the session is still
     * cleared in the isMyData branch, because null is not INVALID_HASH.
     */
    final void logout(Context context) {
        logoutForReason(context, null);
    }

    public void logoutWithErrorCode(Context context, int errorCode) {
        onBeforeLogout(context);
        // When isMyData() is false the error code is only stored for later reading; for example,
        // code 1 is saved under SILENT_LOGOUT_ERROR_CODE and no screen changes here.
        if (!BrandConfig.isMyData()) {
            PreferenceHelper preferenceHelper = Injector.get(PreferenceHelper.class);
            preferenceHelper.setInt(PreferenceHelper.PrefKey.SILENT_LOGOUT_ERROR_CODE, errorCode, true);
        } else {
            // Send logout event
            LogoutTracker.sendLogoutEvent(MetricsTracker.ActivationMode.API);
            clearSessionData();
        }
    }

    protected void clearUserPreferences(Context context) {
        // Resets each stored user key to its logged-out default, passing true as the last argument
        // on every call, then resets VPN configuration, finish screens and campaign and completion
        // trackers; it needs onCreate to have run, since catalogRefreshTimer is dereferenced.
        PreferenceHelper helper = Injector.get(PreferenceHelper.class);
        helper.setBoolean(PreferenceHelper.PrefKey.IS_REGISTRATION_DONE, false, true);
        helper.storeString(PreferenceHelper.PrefKey.COUNTRY_CODE, null, true);
        helper.storeString(PreferenceHelper.PrefKey.PHONE_NUMBER, null, true);
        helper.storeString(PreferenceHelper.PrefKey.COUNTRY_NAME, null, true);
        helper.storeString(PreferenceHelper.PrefKey.COUNTRY_ISO, null, true);
        helper.storeString(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, null, true);
        helper.storeString(PreferenceHelper.PrefKey.APP_CUSTOMER_ID, null, true);
        helper.storeString(PreferenceHelper.PrefKey.LAST_CATALOG_UPDATE_TIME, null, true);
        helper.setBoolean(PreferenceHelper.PrefKey.IS_KEEP_ME_LOGIN_CHECKED, false, true);
        helper.storeString(PreferenceHelper.PrefKey.MELTARIO_REWARD_ID_TO_CONVERSION_URL_JSON, null, true);
        helper.setLong(PreferenceHelper.PrefKey.LAST_REFRESHED_TIME_FOR_TOPUP_DENOMINATION, 0L, true);
        helper.storeString(PreferenceHelper.PrefKey.DEVICE_VERSION, null, true);
        helper.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID, 0, true);
        helper.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID_FOR_EVENT, 0, true);
        helper.setDouble(PreferenceHelper.PrefKey.PENDING_TOPUP_AMOUNT, 0d, true);
        helper.storeString(PreferenceHelper.PrefKey.PENDING_TOPUP_DATA_AMOUNT, null, true);
        helper.storeString(PreferenceHelper.PrefKey.OPERATOR_ID_FOR_DENOMINATION, null, true);
        helper.setInt(PreferenceHelper.PrefKey.ATT_OPERATOR_CODE, -1, true);
        helper.setInt(PreferenceHelper.PrefKey.VERIZON_OPERATOR_CODE, -1, true);
        helper.setBoolean(PreferenceHelper.PrefKey.IS_FIRST_TIME_ON_HOME_SCREEN, true, true);
        helper.setBoolean(PreferenceHelper.PrefKey.IS_SUBSCRIPTION_SUPPORTED, false, true);
        helper.setBoolean(PreferenceHelper.PrefKey.IS_ROAMING_ENABLED, false, true);
        helper.setBoolean(PreferenceHelper.PrefKey.IS_SPONSORED_DATAPASS_REWARD_ACTIVE, false, true);
        helper.storeString(PreferenceHelper.PrefKey.OPERATOR_TYPE, OperatorType.NOT_SUPPORTED.name(), true);
        helper.storeString(PreferenceHelper.PrefKey.LOCATION_PREFERENCE, "current", true);
        helper.storeString(PreferenceHelper.PrefKey.USER_GUID, null, true);
        // reset VPN configuration
        VpnBase.init(AppContext.getContext(), true);

        // Finish open screens, if not MyData
        if (!BrandConfig.isMyData())
            sendFinishBroadcast(context);

        catalogRefreshTimer.releaseCampaignStore();

        SponsorRewardCompletionTracker.getInstance().reset();
        OfferCompletionTracker.getInstance().reset();
    }

    void logoutForReason(Context context, MetricsTracker.ActivationMode activationMode) {
        onBeforeLogout(context);
        // When isMyData() is false, logout means opening the authentication screen with a sign-in
        // request extra and FLAG_ACTIVITY_CLEAR_TOP, so activities above it on the stack are
        // removed.
        if (!BrandConfig.isMyData()) {
            Intent i = new Intent();
            i.putExtra("com.meltario.freeway.android.extra.sign.in.request", true);
            i.setAction("com.meltario.sponsered.open.authenticate.mobifonego");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        } else {
            if (activationMode != null)
                LogoutTracker.sendLogoutEvent(activationMode);

            // Only an invalid-hash logout keeps session data; a null or any other mode clears it.
            if (activationMode != MetricsTracker.ActivationMode.INVALID_HASH) {
                clearSessionData();
            }
        }
    }

    protected void sendFinishBroadcast(Context context) {
        // Sent through LocalBroadcastManager, so only receivers inside this process get the finish
        // action.
        if (finishBroadcastEnabled) {
            Intent intent = new Intent("com.meltario.freeway.android.action.finish.self_freeway_2.0.mobifonego");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void handleLogout(boolean isLoggedOutManually, int... errorCodes) {
        // Plain logouts never treat the hash as invalid.
        logoutWithOptions(isLoggedOutManually, false, errorCodes);
    }

    public void logoutWithOptions(boolean isLoggedOutManually, boolean invalidHash, int... errorCodes) {

        Context context = AppContext.getContext();
        int errorCode;
        PreferenceHelper helper = Injector.get(PreferenceHelper.class);
        // The stored silent-logout code is the default, and only the first element of errorCodes
        // overrides it; for example, stored 0 with errorCodes {1, 5} gives 1, and the 5 is
        // ignored.
        errorCode = helper.getInt(PreferenceHelper.PrefKey.SILENT_LOGOUT_ERROR_CODE, true);

        if (errorCodes != null && errorCodes.length > 0)
            errorCode = errorCodes[0];

        // Branches are tried in order: manual logout; then isMyData() with an invalid hash or
        // unfinished registration; then a dialog when a foreground activity has a dialog manager;
        // otherwise a silent logout with the error code.
        if (isLoggedOutManually) {
            logoutForReason(currentActivity, MetricsTracker.ActivationMode.MANUAL);
        } else if (BrandConfig.isMyData() && (invalidHash || !helper.getBooleanValue(PreferenceHelper.PrefKey.IS_REGISTRATION_DONE, true))) {
            // Send logout event
            logoutForReason(context, invalidHash ? MetricsTracker.ActivationMode.INVALID_HASH : null);
        } else if (currentActivity != null && currentActivity.dialogManager != null
                && AppUtils.isAppRunningForeground(context, context.getPackageName())) {
            // Turned off before the dialog is shown, and it stays off afterwards, so
            // sendFinishBroadcast does nothing from then on.
            finishBroadcastEnabled = false;
            onBeforeLogout(context);
            // error code 1 means an invalid sandbox key
            int dialogStringId = errorCode == 1 ?
                    R.string.dialog_invalid_sandbox_key_message : R.string.dialog_invalid_access_token_message;
            // Code 1 selects the sandbox-key dialog and error cause; any other value, including 0,
            // selects the invalid-token pair.
            int errorCauseStringId = errorCode == 1 ?
                    R.string.error_cause_logging_out_invalid_sandbox_key : R.string.error_cause_logging_out_invalid_token;
            String errorMessage = AppUtils.getStringResource(dialogStringId);
            // The dialog task runs on the activity's UI thread, while the error report is sent
            // right away from the calling thread.
            currentActivity.runOnUiThread(new ErrorHandlingTask(this, invalidHash, context, errorMessage));
            ErrorReporter.getInstance().reportError(dialogStringId,
                    errorCauseStringId, new Object[]{});
        } else {
            logoutWithErrorCode(context, errorCode);
        }

    }

    /**
     * Exit application
     */
    public void exitApplication(Activity activity) {
        // Timers stop first so no polling restarts work, other screens are told to finish, and the
        // calling activity finishes last.
        stopTimers();
        sendFinishBroadcast(activity);
        activity.finish(); // kill self
    }

}
