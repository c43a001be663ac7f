package com.meltario.freewaysdk.android;

/**
 * Log level to be used by the sdk
 */
public enum LogLevel {

    /**
     * No logs
     */
    NONE,

    /**
     * Error logs
     */
    ERROR,

    /**
     * Debug logs
     */
    DEBUG;
}
