/*
 * Holds SimpleDateFormat pattern strings chosen once, when the class initialises, from two
 * BrandConfig flags. When the short day-first flag is set, every constant uses a dd/MM/yy form.
 * Otherwise the long variants consult the full-year flag, and the rest use month-first or
 * month-name forms, with DATE_TIME_SECONDS falling back to yyyy-MM-dd.
 */
package com.meltario.freeway.android.common;

import com.meltario.freeway.android.BrandConfig;

public class DateFormats {
    /**
     * Doubled single quotes print a literal apostrophe before the two-digit year.
     */
    public static final String DATE_TIME_SHORT = BrandConfig.usesShortDayFirstDates() ? "dd/MM/yy h:mma" : "d MMM ''yy h:mma";
    public static final String DATE_TIME_LONG = !BrandConfig.usesShortDayFirstDates() ? (BrandConfig.usesFullYearDayFirstDates() ? "dd/MM/yyyy h:mm a" : "d MMM ''yy h:mma") : "dd/MM/yy h:mma";
    public static final String DATE_SHORT = BrandConfig.usesShortDayFirstDates() ? "dd/MM/yy" : "MM/dd/yy";
    public static final String DATE_LONG = !BrandConfig.usesShortDayFirstDates() ? (BrandConfig.usesFullYearDayFirstDates() ? "dd/MM/yyyy" : "d MMM ''yy") : "dd/MM/yy";
    public static final String DATE_TIME_COMMA = BrandConfig.usesShortDayFirstDates() ? "dd/MM/yy, h:mma" : "MMM d ''yy, h:mma";
    public static final String DATE_TIME_SECONDS = BrandConfig.usesShortDayFirstDates() ? "dd/MM/yy HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
}
