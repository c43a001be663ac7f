/*
 * Wraps the Appsee SDK in one eagerly created instance. Starting the SDK, user-id tagging and
 * applyOptStatus follow the enableAppsee config value. Forcing or finishing sessions instead
 * depends on the SDK's own opt-out status. applyOptStatus changes the SDK opt-out only when it
 * disagrees with the config.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.appsee.Appsee;
import com.meltario.freeway.android.ui.BaseActivity;

import java.util.Map;

public class AppseeManager {
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "AppseeHandler");
    /**
     * The instance is built when the class loads, and the constructor reads ConfigParamController
     * and PreferenceHelper from Injector. Both must therefore be bound, as AppServiceRegistrar
     * does, before this class is first touched.
     */
    private static final AppseeManager INSTANCE = new AppseeManager();
    private ConfigParamController configParams;
    private PreferenceHelper preferences;

    private AppseeManager() {
        this.configParams = Injector.get(ConfigParamController.class);
        this.preferences = Injector.get(PreferenceHelper.class);
    }

    public static AppseeManager getInstance() {
        return INSTANCE;
    }


    /**
     * Only a true flag starts the SDK; false leaves it untouched.
     */
    public void startAppsee(boolean shouldEnableAppsee) {
        if (shouldEnableAppsee) {
            Logger.info(TAG, "Appsee Started.");
            Appsee.start("YOUR_APPSEE_API_KEY");
        }
    }

    public void setUserId(boolean isTestNumber, String appUserId) {
        if (isAppseeEnabled()) {
            Logger.info(TAG, "Set UserId");
            // A test number gets a prefix, e.g. user id "42" becomes "Test-42".
            String userId = isTestNumber ? "Test-" + appUserId : appUserId;
            Appsee.setUserId(userId);
        }
    }

    public void applyOptStatus() {
        boolean shouldEnableAppsee = Boolean.parseBoolean(configParams.getConfig(ConfigParamController.ConfigKey.enableAppsee));
        Logger.info(TAG, "shouldEnableAppsee => " + shouldEnableAppsee);

        // The SDK reports opt-out, so opt-in is its negation. For example, config "true" with
        // opt-out true gives opt-in false; the values differ, so the block below enables.
        boolean currentOptInstatus = !Appsee.getOptOutStatus();
        boolean shouldChangeOptin = currentOptInstatus != shouldEnableAppsee;
        if (shouldChangeOptin) {
            if (shouldEnableAppsee) {
                // The user id is set only when both the stored phone number and the stored app
                // user id are non-empty, and before the opt-out is lifted.
                String phNumber = preferences.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true);
                if (!TextUtils.isEmpty(phNumber)) {
                    String userId = preferences.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true);
                    if (!TextUtils.isEmpty(userId)) {
                        boolean number = AppUtils.isTestNumber(phNumber);
                        setUserId(number, userId);
                    }
                }
            }
            Appsee.setOptOutStatus(!shouldEnableAppsee);

            // In a sandbox context the current activity is force-resumed on the main thread:
            // directly when already there, otherwise by posting UiRefreshTask to the main looper.
            // A null current activity is skipped.
            if (shouldEnableAppsee && AppUtils.isInSandboxContext(AppContext.getContext(), null)) {
                if (AppUtils.isOnMainThread()) {
                    BaseActivity activity = BaseFreewayApplication2.currentActivity;
                    if (activity != null) {
                        activity.forceResume();
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new UiRefreshTask(this));
                }
            }
        }
    }

    public boolean isOptedIn() {
        // opt status true means no opt-in and false means opted-in
        return !Appsee.getOptOutStatus();
    }

    public boolean isAppseeEnabled() {
        return Boolean.parseBoolean(configParams.getConfig(ConfigParamController.ConfigKey.enableAppsee));
    }

    public void startByConfig() {
        startAppsee(isAppseeEnabled());
    }

    public void startNewSession() {
        if (isOptedIn()) {
            Logger.info(TAG, "Forcefully start new session");
            Appsee.forceNewSession();
        }
    }

    public void stopPreviousSession(boolean synchronously, boolean discard) {
        if (isOptedIn()) {
            Logger.info(TAG, "Forcefully Stop Previous session");
            Appsee.finishSession(synchronously, discard);
        }
    }

    public void logEvent(String eventName, Map<String, Object> properties) {
        Appsee.addEvent(eventName, properties);
    }
}
