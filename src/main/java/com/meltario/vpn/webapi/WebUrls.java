package com.meltario.vpn.webapi;

import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;

/**
 * all the urls for the web api calls to be made.
 */
public class WebUrls {

    public static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "WebUrls");

    private static boolean useHttps = true;
    /**
     * custom endpoint.
     */
    private static String customEndpoint = "";

    /**
     * getting the scheme of the https/http, based on useHttps variable.
     *
     * @param isSecure whether https is wanted; http is returned when https is disabled.
     * @return scheme
     */
    public static String getScheme(boolean isSecure) {
        return isSecure && useHttps ? "https://" : "http://";
    }


    public static void setHttps(boolean secure) {
        useHttps = secure;
    }

    /**
     * returns the custom endpoint saved in the preferences as the base url of the server.
     *
     * @return base url for the server
     */
    public static String getBaseUrl() {
        // Each call reloads the saved preference, replacing any value set through
        // setCustomEndpoint.
        customEndpoint = Injector.get(VpnPreferences.class).getValue(VpnPreferences.PreferenceKey.CUSTOM_ENDPOINT);

        // An empty endpoint is logged but still returned.
        if (TextUtils.isEmpty(customEndpoint)) {
            Logger.error(TAG, "*********** in vpn lib custom api end point is not set*************");
        }
        return customEndpoint;
    }

    /**
     * Sets custom endpoint.
     */
    public static void setCustomEndpoint(String customEndpoints) {
        customEndpoint = customEndpoints;
    }
}
