package com.meltario.freewaysdk.android.base;

/**
 * SdkTimings helps to maintain list of time variants used throughout SDK library.
 * Shorter values are used in development mode.
 */
public class SdkTimings {
    public static int getRetryInterval() {
        return SdkSettings.isDevelopment()
                ? 30
                : 1800;
    }

    public static int getPollInterval() {
        return SdkSettings.isDevelopment()
                ? 60
                : 300;
    }

    public static int getRetryCount() {
        return SdkSettings.isDevelopment()
                ? 2
                : 30;
    }

    public static long getDayMillis() {
        return 86400000L;
    }

    public static long getHourMillis() {
        return 3600000L;
    }
}
