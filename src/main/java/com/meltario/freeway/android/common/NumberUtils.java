package com.meltario.freeway.android.common;

public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Parses a decimal number; null or text that is not a number gives 0.
     */
    public static double toDouble(String value) {
        if (value == null) {
            return 0d;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
