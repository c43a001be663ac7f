/*
 * Builds a table from each FailureReason ordinal to a fixed case number from 1 to 5, so callers
 * can switch on these numbers rather than on the enum itself.
 */
package com.meltario.freeway.android;

import net.jalvovia.client.ResponseHandler.FailureReason;

/**
 * Maps request error types to the case numbers used when switching on them
 */
class ErrorTypeSwitchMap {
    /**
     * Sized to the enum's value count at run time; any reason not set below keeps the default 0.
     */
    static final int[] ERROR_TYPE_CASES = new int[FailureReason.values().length];

    static {
        // Each entry has its own try so that a constant absent from the enum at run time, which
        // raises NoSuchFieldError, leaves only that slot at 0.
        try {
            ERROR_TYPE_CASES[FailureReason.NO_2XX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_TYPE_CASES[FailureReason.NO_NETWORK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_TYPE_CASES[FailureReason.RETRY_LIMIT_REACHED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_TYPE_CASES[FailureReason.TIMEOUT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_TYPE_CASES[FailureReason.UNKNOWN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
