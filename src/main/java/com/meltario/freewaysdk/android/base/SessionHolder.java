package com.meltario.freewaysdk.android.base;

import app.core.util.LogFormatter;

/**
 * Provides a utility methods to store and retrieve
 * the session key.
 *
 */
public class SessionHolder {
    /**
     * The name of class which is used by logger to identify client log notification
     */
    private static final String TAG = LogFormatter.formatMessage(
            LogFormatter.LogModule.SDK_LIB, SessionHolder.class.getSimpleName());

    /**
     * The session key.
     */
    private static String value;

    /**
     * Sets the session key with the given {@code value}.
     *
     * @param value the session key to set
     */
    public static void setValue(final String value) {
        SessionHolder.value = value;
    }

    /**
     * Clears the session key.
     */
    public static void clear() {
        SessionHolder.value = null;
    }

    /**
     * Returns the session key.
     *
     * @return the session key
     */
    public static String getValue() {
        return value;
    }
}
