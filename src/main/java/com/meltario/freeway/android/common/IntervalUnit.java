/*
 * Enumerates interval lengths from hour to year, plus NONE.
 */
package com.meltario.freeway.android.common;

public enum IntervalUnit {
    NONE,
    HOUR,
    DAY,
    WEEK,
    MONTH,
    YEAR
}
