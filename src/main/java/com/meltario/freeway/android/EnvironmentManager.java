/*
 * Holds the app's environment settings: whether the build is a development one, read from a
 * boolean resource, and the stored production flag. initialize sets the logger and SDK log levels
 * and the in-app settings flag from that resource. It then rewrites the production flag through
 * setProduction. It must run first, because isDevelopment stays false until then and setProduction
 * would store production.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.widget.Toast;

import app.binding.Injector;
import app.core.util.Logger;
import vms.com.vn.mobifonego.R;

import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.LogLevel;
import com.meltario.freewaysdk.android.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class EnvironmentManager {

    private static boolean isDevelopment = false;
    /**
     * Resolved once when the class loads, so the injector must already provide a PreferenceHelper
     * by then.
     */
    private static PreferenceHelper settings = Injector.get(PreferenceHelper.class);
    public synchronized static void initialize(Context ctx) {
        isDevelopment = ctx.getResources().getBoolean(R.bool.is_development);
        if (isDevelopment) {
            Logger.setLevel(Logger.LogLevel.VERBOSE);
            EnvironmentManager.setLogLevel(LogLevel.DEBUG);
            settings.setBoolean(PreferenceHelper.PrefKey.ENABLE_IN_APP_SETTINGS, true, true);
        } else {
            Logger.setLevel(Logger.LogLevel.DEFAULT);
            EnvironmentManager.setLogLevel(LogLevel.ERROR);
            settings.setBoolean(PreferenceHelper.PrefKey.ENABLE_IN_APP_SETTINGS, false, true);
        }
        setProduction(settings.getBooleanValue(PreferenceHelper.PrefKey.IS_PRODUCTION, true));
    }

    public static boolean isProduction() {
        return settings.getBooleanValue(PreferenceHelper.PrefKey.IS_PRODUCTION, true);
    }

    public static void setLogLevel(LogLevel level)
    {
        List<BasicNameValuePair> settings = new ArrayList<>();
        // The SDK receives the level as its enum name string; any result other than ErrorCode.NONE
        // only shows a short toast.
        settings.add(new BasicNameValuePair("LogLevel", String.valueOf(level)));
        ErrorCode errorCode = Session.applySettings(settings);
        if (errorCode != ErrorCode.NONE) {
            AppUtils.showToast("There is an issue when set log level",
                    Toast.LENGTH_SHORT, true);
        }
    }

    /**
     * isProd is only honoured in development builds; for example, setProduction(false) in a
     * release build still stores true, so isStaging then returns false.
     */
    public synchronized static void setProduction(boolean isProd) {
        if (isDevelopment) {
            settings.setBoolean(PreferenceHelper.PrefKey.IS_PRODUCTION, isProd, true);
        } else {
            /*
             * Outside development builds the isProduction setting is always stored as true.
             */
            settings.setBoolean(PreferenceHelper.PrefKey.IS_PRODUCTION, true, true);
        }
    }

    /**
     * Called by ApiRequestCallback when a request attempt ends (retry, success, cancel, error).
     * Nothing in the app waits on it, so there is nothing to do here.
     */
    public static void notifyRequestEnded() {
    }

    public static boolean isStaging() {
        return !settings.getBooleanValue(PreferenceHelper.PrefKey.IS_PRODUCTION, true);
    }
}
