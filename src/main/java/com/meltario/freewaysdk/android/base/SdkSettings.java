/*
 * Holds process-wide SDK settings in static fields. Most values are kept twice, for sandbox and
 * production, and a boolean argument on each getter and setter picks which one. Value and limit
 * are split by environment instead: their setters write the development or the release slot
 * depending on environment at the time of the call, so setEnvironment should come first. Unset
 * ports default to 443 and value and limit to -1, while getDeviceId and getSessionToken return ""
 * rather than null.
 */
package com.meltario.freewaysdk.android.base;

import android.text.TextUtils;

public class SdkSettings {
    public static final CharSequence appName = "freeway";

    /**
     * Holds only "production" or "development", and every check compares it ignoring case.
     */
    private static String environment = "production";
    private static String proxyHost;
    private static String productionHost;
    private static int productionPort = 443;
    private static String productionCspDomain;
    private static int productionFallbackPort = 443;
    private static String sandboxHost;
    private static int sandboxPort = 443;
    private static String sandboxCspDomain;
    private static int sandboxFallbackPort = 443;
    private static String productionPath;
    private static String sandboxPath;
    /**
     * Fixed at ALWAYS, since there is no setter.
     */
    private static final ProxyMode proxyMode = ProxyMode.ALWAYS;
    private static int releaseValue = -1;
    private static int devValue = -1;
    private static int releaseLimit = -1;
    private static int devLimit = -1;
    private static String clientId;
    private static String deviceId;
    private static String sessionToken;
    private static boolean featureEnabled;

    public enum ProxyMode {
        NEVER,
        ALWAYS,
        SANDBOX,
        PRODUCTION
    }

    public static ProxyMode getProxyMode() {
        return proxyMode;
    }

    /**
     * Does not update SdkConstants.developmentMode, which was fixed when that class loaded.
     */
    public static void setEnvironment(boolean isProduction) {
        if (isProduction) {
            environment = "production";
        } else {
            environment = "development";
        }
    }

    public static boolean isDevelopment() {
        if (environment.equalsIgnoreCase("development")) return true;
        return false;
    }

    public static void setHost(String host, boolean sandbox) {
        if (sandbox) {
            sandboxHost = host;
        } else {
            productionHost = host;
        }
    }

    public static String getHost(boolean sandbox) {
        return sandbox ? sandboxHost : productionHost;
    }

    /**
     * Outside development the value goes to releaseValue. For example, setEnvironment(true)
     * followed by setDevValue(5) makes getValue() return 5, and devValue stays -1.
     */
    public static void setDevValue(int _devValue) {
        if ("development".equalsIgnoreCase(environment)) {
            devValue = _devValue;
        } else {
            releaseValue = _devValue;
        }
    }

    public static int getValue() {
        if ("development".equalsIgnoreCase(environment)) {
            return devValue;
        } else {
            return releaseValue;
        }
    }

    /**
     * Writes the slot for the current environment, in the same way as setDevValue; the other slot
     * keeps its old value, -1 by default.
     */
    public static void setDevLimit(int _devLimit) {
        if ("development".equalsIgnoreCase(environment)) {
            devLimit = _devLimit;
        } else {
            releaseLimit = _devLimit;
        }
    }

    public static int getLimit() {
        if ("development".equalsIgnoreCase(environment)) {
            return devLimit;
        } else {
            return releaseLimit;
        }
    }

    public static void setCspDomain(String cspDomain, boolean sandbox) {
        if (sandbox) {
            sandboxCspDomain = cspDomain;
        } else {
            productionCspDomain = cspDomain;
        }
    }

    public static String getCspDomain(boolean sandbox) {
        return sandbox ? sandboxCspDomain : productionCspDomain;
    }

    public static void setPort(int port, boolean sandbox) {
        if (sandbox) {
            sandboxPort = port;
        } else {
            productionPort = port;
        }
    }

    public static int getPort(boolean sandbox) {
        return sandbox ? sandboxPort : productionPort;
    }

    public static void setFallbackPort(int fallbackPort, boolean sandbox) {
        if (sandbox) {
            sandboxFallbackPort = fallbackPort;
        } else {
            productionFallbackPort = fallbackPort;
        }
    }

    public static int getFallbackPort(boolean sandbox) {
        return sandbox ? sandboxFallbackPort : productionFallbackPort;
    }

    public static void setPath(String path, boolean sandbox) {
        if (sandbox) {
            sandboxPath = path;
        } else {
            productionPath = path;
        }
    }

    public static String getPath(boolean sandbox) {
        return sandbox ? sandboxPath : productionPath;
    }

    public static void setProxyHost(String proxyHost) {
        SdkSettings.proxyHost = proxyHost;
    }

    public static String getProxyHost() {
        return proxyHost;
    }

    public static void setClientId(String clientId) {
        SdkSettings.clientId = clientId;
    }

    public static void setDeviceId(String deviceId) {
        SdkSettings.deviceId = deviceId;
    }

    /**
     * Null and empty both come back as "", so callers never receive null.
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) return "";
        return SdkSettings.deviceId;
    }

    public static void setSessionToken(String sessionToken) {
        SdkSettings.sessionToken = sessionToken;
    }

    public static void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }

    public static String getSessionToken() {
        if (TextUtils.isEmpty(sessionToken)) return "";
        return SdkSettings.sessionToken;
    }
}
