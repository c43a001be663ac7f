/*
 * Holds process-wide SDK settings in static fields. The static initializer fixes the action names
 * and hosts once. The remaining flags, counters, limits and pending queues are mutable and are
 * read and written directly by other code.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SdkConfig {
    public static final String notificationAction;
    public static final String headsUpAction;
    public static final String apiHost;
    public static final String apiHostPrimary;
    public static final String apiHostSecondary;
    public static final String apiHostFallback;
    public static final String sandboxRouteHost;
    public static final String routeHost;
    public static final String sandboxRouteFallbackHost;
    public static final String routeFallbackHost;
    public static final String packagePrefix;
    public static String appKey = "";
    public static boolean notificationsEnabled = true;
    public static boolean debugMode = false;
    public static boolean trackingEnabled = true;
    public static int visibleInAppOfferCount = 0;
    public static int animatedInAppOfferIndex = 0;
    public static int firstVisiblePosition = 0;
    public static int lastVisiblePosition = 0;
    public static long timeoutMillis = 3000;
    public static int pollIntervalMillis = 1000;
    public static int stateCode = 0;
    public static boolean initialized = false, isForeground = false;
    public static String pendingData = null;
    public static List<Object> pendingEvents = new ArrayList<>();
    /**
     * Caches PercentThreshold.values() so callers can index by ordinal without building a new
     * array each time.
     */
    public static PercentThreshold[] actions = PercentThreshold.values();

    static {
        packagePrefix = AppUtils.decryptString(EnvironmentManager.isStaging() ? "" : "");
        notificationAction = packagePrefix + ".notifications";
        headsUpAction = packagePrefix + "headsup.notifications";
        // Each comparison here is between two identical literals and is therefore true. Each plain
        // check takes its first host and each negated check takes its second, so every field ends
        // up in the same host set.
        apiHost = TextUtils.equals("carrierone", "carrierone") ? "sdkapis.cm.carrierone.example" : "sdkapis.cm.carriertwo.example";
        apiHostPrimary = TextUtils.equals("carrierone", "carrierone") ? "sdkapis.cm.carrierone.example" : "sdkapis.cm.carriertwo.example";
        apiHostSecondary = TextUtils.equals("carrierone", "carrierone") ? "sdkapis.cm.carrierone.example" : "sdkapis.cm.carriertwo.example";
        apiHostFallback = !TextUtils.equals("carrierone", "carrierone") ? "sdkapis.cm.carriertwo.example" : "sdkapis.cm.carrierone.example";

        // Route hosts carry an explicit port 8080; the sandbox and regular variants are chosen the
        // same way as the API hosts.
        sandboxRouteHost = TextUtils.equals("carrierone", "carrierone") ? "route-sbox.cm.carrierone.example:8080" : "route-sbox.cm.carriertwo.example:8080";
        routeHost = TextUtils.equals("carrierone", "carrierone") ? "route.cm.carrierone.example:8080" : "route.cm.carriertwo.example:8080";
        sandboxRouteFallbackHost = !TextUtils.equals("carrierone", "carrierone") ? "route-sbox.cm.carriertwo.example:8080" : "route-sbox.cm.carrierone.example:8080";
        routeFallbackHost = !TextUtils.equals("carrierone", "carrierone") ? "route.cm.carriertwo.example:8080" : "route.cm.carrierone.example:8080";
    }
}
