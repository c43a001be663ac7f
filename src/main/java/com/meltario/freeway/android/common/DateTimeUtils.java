/*
 * Converts between epoch milliseconds and formatted date strings, and turns time differences into
 * readable text. Parsing goes through parseTimeToMillis, whose result feeds getDifferenceMillis.
 * That difference then feeds getRelativeTimeText, which shows the single largest unit via
 * toElapsedTime, or getElapsedText, which shows several units via formatDurationWithOptions. The
 * formatting methods build a new SimpleDateFormat on each call and then normalise AM/PM markers.
 * The shared units array maps positions in the duration breakdown to unit labels, so its order
 * must match DurationUnit.
 */
package com.meltario.freeway.android.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {
    private static final String LOG_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "DateTimeConverter");
    public static enum DurationUnit {
        DAYS, HOURS, MINUTES, SECONDS, MILLISECONDS
    }
    /**
     * Ordered from days down to milliseconds; formatDurationWithOptions pairs divider[i] with
     * units[i], so reordering DurationUnit changes which label each value gets.
     */
    private static DurationUnit[] units = DurationUnit.values();
    /**
     * returns the time in milliseconds the given count of days before now<br/>
     * <b>example:</b> getMillisNDaysAgo(1) will return previous day millis
     */
    public static long getMillisNDaysAgo(int days) {
        // The 24L literal makes the product long before multiplying, so large day counts do not
        // overflow int; for example, days = 30 gives 2,592,000,000 ms, beyond int range. A
        // negative count yields a time in the future.
        long millis = System.currentTimeMillis() - (days * 24L * 3600 * 1000);
        Logger.info(LOG_TAG, "getNDaysBeforeTimeInMillis: " + days + " days older time in milliseconds = " + millis);
        return millis;
    }

    public static String getCurrentTimeInUTC(String pattern, boolean is24) {
        if (TextUtils.isEmpty(pattern)) {
            // An empty or null pattern falls back to a 12-hour pattern with an AM/PM marker.
            pattern = "yyyy-MM-dd hh:mm:ss a";
        }
        // Locale.ENGLISH fixes the month and marker text whatever the device locale is.
        SimpleDateFormat sdfUtc = new SimpleDateFormat(pattern, Locale.ENGLISH);
        sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentTimeInUTC = sdfUtc.format(new Date());

        // is24 does not change the pattern; it only rewrites the marker variants "AM", "A.M." and
        // "a.m." to lowercase "am", or all of them to "AM" otherwise. A 24-hour layout comes only
        // from the pattern itself.
        if (is24) {
            currentTimeInUTC = currentTimeInUTC.replace("A.M.", "am").replace("P.M.", "pm").replace("AM", "am").replace("PM", "pm")
                    .replace("a.m.", "am").replace("p.m.", "pm");
        } else {
            currentTimeInUTC = currentTimeInUTC.replace("a.m.", "AM").replace("p.m.", "PM").replace("am", "AM").replace("pm", "PM")
                    .replace("A.M.", "AM").replace("P.M.", "PM");
        }
        Logger.info(LOG_TAG, "getCurrentTimeInUTCTimeZone: Current time in UTC timezone = " + currentTimeInUTC);
        return currentTimeInUTC;
    }

    public static String getCurrentTime(String pattern, boolean is24, boolean isUTC) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd hh:mm:ss a";
        }
        // Unlike getCurrentTimeInUTC, this uses the default locale, so marker spellings can
        // differ; the replace chains below bring them to one form. A fresh formatter on each call
        // avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        if (isUTC) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));// get current datetime in UTC
            Logger.info(LOG_TAG, "getCurrentTime: Current time zone = " + "UTC");
        } else {
            // The zone of a new Calendar is the device's default time zone.
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            sdf.setTimeZone(timeZone);
            Logger.info(LOG_TAG, "getCurrentTime: Current time zone = " + timeZone.getDisplayName());
        }
        String currentTime = sdf.format(new Date());

        if (is24) {
            currentTime = currentTime.replace("A.M.", "am").replace("P.M.", "pm").replace("AM", "am").replace("PM", "pm")
                    .replace("a.m.", "am").replace("p.m.", "pm");
        } else {
            currentTime = currentTime.replace("a.m.", "AM").replace("p.m.", "PM").replace("am", "AM").replace("pm", "PM")
                    .replace("A.M.", "AM").replace("P.M.", "PM");
        }
        Logger.info(LOG_TAG, "getCurrentTime: Current time = " + currentTime);
        return currentTime;
    }

    /**
     * Uses the same zone choice and marker handling as getCurrentTime, but formats the given
     * instant instead of now.
     */
    public static String getTimeFromMillis(long timeInMillis, String pattern, boolean is24, boolean isUTC) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd hh:mm:ss a";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        if (isUTC) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));// get current datetime in UTC
            Logger.info(LOG_TAG, "getTimeFromMillis: current time zone = " + "UTC");
        } else {
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            sdf.setTimeZone(timeZone);
            Logger.info(LOG_TAG, "getTimeFromMillis: current time zone = " + timeZone.getDisplayName());
        }
        String localTime = sdf.format(new Date(timeInMillis));

        if (is24) {
            localTime = localTime.replace("A.M.", "am").replace("P.M.", "pm").replace("AM", "am").replace("PM", "pm")
                    .replace("a.m.", "am").replace("p.m.", "pm");
        } else {
            localTime = localTime.replace("a.m.", "AM").replace("p.m.", "PM").replace("am", "AM").replace("pm", "PM")
                    .replace("A.M.", "AM").replace("P.M.", "PM");
        }
        Logger.info(LOG_TAG, "getTimeFromMillis: time from milliseconds = " + localTime);
        return localTime;
    }

    public static long parseTimeToMillis(String time, String pattern, boolean isUTC) {
        // Returns -1 for empty input and for any string that fails to parse.
        long timeInMillis = -1;
        if (!TextUtils.isEmpty(time)) {
            try {
                if (TextUtils.isEmpty(pattern)) {
                    // The quoted 'Z' is matched as a literal letter, so the zone comes from isUTC
                    // and not from the string.
                    pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                if (isUTC) {
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                } else {
                    sdf.setTimeZone(Calendar.getInstance().getTimeZone());
                }
                Date date = sdf.parse(time);
                timeInMillis = date.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeInMillis;
    }

    public static String formatParsedTime(String time, String parsePattern, String formatPattern, boolean is24, boolean isUTC) {
        // The input is always parsed as UTC; isUTC only picks the zone used for the output. A
        // parse failure passes -1 on, which formats as one millisecond before the epoch.
        return getTimeFromMillis(parseTimeToMillis(time, parsePattern, true), formatPattern, is24, isUTC);
    }


    /**
     * Holds one magnitude and its unit; getRelativeTimeText reads the private fields directly,
     * which the enclosing class is allowed to do.
     */
    public static final class ElapsedTime {

        private final long value;
        private final DurationUnit unit;

        public ElapsedTime(long value, DurationUnit unit) {
            this.value = value;
            this.unit = unit;
        }
    }

    public static long getDifferenceMillis(long compareTimeMillis, String timeString, String parsePattern, boolean absolute) {
        // Despite its name, this holds the time parsed from timeString, always read as UTC, and
        // compareTimeMillis is subtracted from it.
        long currentTimeMillis = DateTimeUtils.parseTimeToMillis(timeString, parsePattern, true);
        long result = 0;
        if (absolute) {
            result = Math.abs(currentTimeMillis - compareTimeMillis);
        } else {
            // Non-absolute mode clamps to 0, so a timeString earlier than compareTimeMillis gives
            // 0; for example, parsed 4,000 and compare 10,000 gives 0, or 6,000 when absolute.
            result = currentTimeMillis - compareTimeMillis;
            if (result < 0) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Applies the same absolute-or-clamp rule as getDifferenceMillis to two instants that are
     * already known.
     */
    public static long getDifferenceMillisBetween(long compareTimeMillis, long currentTimeMillis, String parsePattern, boolean absolute) {
        long result = 0;
        if (absolute) {
            result = Math.abs(currentTimeMillis - compareTimeMillis);
        } else {
            result = currentTimeMillis - compareTimeMillis;
            if (result < 0) {
                result = 0;
            }
        }
        return result;
    }

    public static String getRelativeTimeText(long currentMillis, String compareTimeString, String parsePattern, String separator) {
        // The difference is nonzero only when the parsed time is later than currentMillis;
        // otherwise the clamp makes it 0.
        long difference = getDifferenceMillis(currentMillis, compareTimeString, parsePattern, false);
        ElapsedTime elapsedTime = toElapsedTime(difference);
        // For a difference of 0 the unit stays MILLISECONDS, and because the plural check is value
        // > 1, the output is "0" with the singular millisecond label. A difference of 90,000 ms
        // gives "1", the separator and the minute label.
        long value = elapsedTime.value;
        String unitName;
        switch (elapsedTime.unit) {
            case SECONDS:
                // Labels come from AppUtils.getStringResource rather than a Context; a value of 1
                // or 0 both take the singular resource.
                unitName = AppUtils.getStringResource((value > 1) ? ResourceIds.seconds : ResourceIds.second);
                break;
            case MINUTES:
                unitName = AppUtils.getStringResource((value > 1) ? ResourceIds.minutes : ResourceIds.minute);
                break;
            case HOURS:
                unitName = AppUtils.getStringResource((value > 1) ? ResourceIds.hours : ResourceIds.hour);
                break;
            case DAYS:
                unitName = AppUtils.getStringResource((value > 1) ? ResourceIds.days : ResourceIds.day);
                break;
            default:
                unitName = AppUtils.getStringResource((value > 1) ? ResourceIds.milliseconds : ResourceIds.millisecond);
                break;
        }
        return value + separator + unitName;
    }

    /**
     * Picks the largest unit with a nonzero whole count and truncates the rest: 90,000 ms has 0
     * days and 0 hours but 1 minute, so it returns 1 MINUTES. Below one second the value is 0 with
     * unit MILLISECONDS, not the millisecond count.
     */
    public static ElapsedTime toElapsedTime(long difference) {
        DurationUnit unit = DurationUnit.MILLISECONDS;
        long value = TimeUnit.MILLISECONDS.toDays(difference);
        if (value == 0) {
            value = TimeUnit.MILLISECONDS.toHours(difference);
            if (value == 0) {
                value = TimeUnit.MILLISECONDS.toMinutes(difference);
                if (value == 0) {
                    value = TimeUnit.MILLISECONDS.toSeconds(difference);
                    if (value > 0) {
                        unit = DurationUnit.SECONDS;
                    }
                } else {
                    unit = DurationUnit.MINUTES;
                }
            } else {
                unit = DurationUnit.HOURS;
            }
        } else {
            unit = DurationUnit.DAYS;
        }
        return new ElapsedTime(value, unit);
    }

    /**
     * @param valueSeparatorCharacter : "2 minutes" here 2 is value and (single space) is separatorCharacter
     * @param unitSeparatorCharacter : "2 minutes, 12 seconds" here , (coma) is unitSeparatorCharacter and 2 & 12 are values
     */
    public static String getElapsedText(long currentMillis, String compareTimeString, String parsePattern,
                                        String valueSeparatorCharacter, String unitSeparatorCharacter, Context context, boolean withMilliseconds) {
        long difference = getDifferenceMillis(currentMillis, compareTimeString, parsePattern, false);
        // withMilliseconds is passed into the avoidMilliseconds slot, so true selects the rule
        // that stops at the second nonzero unit once days appear.
        return formatDurationWithOptions(difference, valueSeparatorCharacter, unitSeparatorCharacter, context, withMilliseconds);
    }

    public static String getElapsedTextBetween(long compareTimeMillis, long currentMillis, String parsePattern,
                                               String valueSeparatorCharacter, String unitSeparatorCharacter,
                                               Context context, boolean withMilliseconds) {
        long difference = getDifferenceMillisBetween(compareTimeMillis, currentMillis, parsePattern, false);
        return formatDurationWithOptions(difference, valueSeparatorCharacter, unitSeparatorCharacter, context, withMilliseconds);
    }

    /**
     * @param valueSeparatorCharacter : "2 minutes" here 2 is value and (single space) is separatorCharacter
     * @param unitSeparatorCharacter : "2 minutes, 12 seconds" here , (coma) is unitSeparatorCharacter and 2 & 12 are values
     */
    public static String formatDuration(long durationInMillis, String valueSeparatorCharacter, String unitSeparatorCharacter, Context context) {
        return formatDurationWithOptions(durationInMillis, valueSeparatorCharacter, unitSeparatorCharacter, context, false);
    }

    /**
     * @param valueSeparatorCharacter : "2 minutes" here 2 is value and (single space) is separatorCharacter
     * @param unitSeparatorCharacter : "2 minutes, 12 seconds" here , (coma) is unitSeparatorCharacter and 2 & 12 are values
     * @param avoidMilliseconds : when true, stops after days and the next non-zero unit; otherwise stops after days
     */
    public static String formatDurationWithOptions(long durationInMillis, String valueSeparatorCharacter, String unitSeparatorCharacter, Context context, boolean avoidMilliseconds) {

        // The slots hold days, hours, minutes and seconds, filled by repeated division of the
        // whole-second count; leftover milliseconds are dropped. For example, 125,000 ms is 125 s,
        // which gives seconds 5, minutes 2, hours 0 and days 0.
        long[] divider = new long[]{0, 0, 0, 0};
        long temp = TimeUnit.MILLISECONDS.toSeconds(durationInMillis);
        divider[3] = temp >= 60 ? temp % 60 : temp;
        temp /= 60;
        divider[2] = temp >= 60 ? temp % 60 : temp;
        temp /= 60;
        divider[1] = temp >= 24 ? temp % 24 : temp;
        divider[0] = temp / 24;
        // onlySeconds turns false once any unit above seconds has a nonzero value; since days,
        // hours and minutes come first in the loop, that suppresses seconds.
        boolean onlySeconds = true;
        // onlyNonMilliseconds becomes true once days are shown; together with corePositionIndex,
        // which counts the nonzero units seen, it decides the early stop when avoidMilliseconds is
        // set.
        boolean onlyNonMilliseconds = false;
        int corePositionIndex = 0;
        Resources resources = context.getResources();

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < divider.length; i++) {
            String unitName = null;
            long value = divider[i];
            // Zero values are skipped entirely; a negative duration yields no positive slots and
            // so an empty string.
            if (value > 0) {
                boolean isMore = false;
                corePositionIndex++;
                switch (units[i]) {
                    case SECONDS:
                        isMore = value > 1;
                        unitName = resources.getString(isMore ? ResourceIds.seconds : ResourceIds.second);
                        break;
                    case MINUTES:
                        isMore = value > 1;
                        onlySeconds = false;
                        unitName = resources.getString(isMore ? ResourceIds.minutes : ResourceIds.minute);
                        break;
                    case HOURS:
                        isMore = value > 1;
                        onlySeconds = false;
                        unitName = resources.getString(isMore ? ResourceIds.hours : ResourceIds.hour);
                        break;
                    case DAYS:
                        isMore = value > 1;
                        onlySeconds = false;
                        onlyNonMilliseconds = true;
                        unitName = resources.getString(isMore ? ResourceIds.days : ResourceIds.day);
                        break;
                    default:
                        isMore = value > 1;
                        onlySeconds = false;
                        unitName = resources.getString(isMore ? ResourceIds.milliseconds : ResourceIds.millisecond);
                        break;
                }
                // seconds are only shown when no larger unit was shown
                if (!(units[i] == DurationUnit.SECONDS && !onlySeconds)) {
                    // For 125,000 ms, this appends "2 minutes," and then skips the 5 seconds, so
                    // the trimmed result is "2 minutes".
                    stringBuilder.append(value + valueSeparatorCharacter + unitName + unitSeparatorCharacter);
                }
                // With avoidMilliseconds, output stops at the second nonzero unit once days have
                // appeared, so 90,061,000 ms (1 day, 1 hour, 1 minute) gives the day and hour
                // parts. Without it, output stops right after days, giving only the day part. When
                // there are no days, neither mode stops early.
                if (avoidMilliseconds) {
                    if ((onlyNonMilliseconds && corePositionIndex >= 2)) {
                        break;
                    }
                } else {
                    if (units[i] == DurationUnit.DAYS) {
                        break;
                    }
                }
            }
        }
        String result = stringBuilder.toString();
        // Deletes exactly one trailing character, which removes the whole separator when it is a
        // single character such as ",". An empty result or an empty separator skips the deletion.
        if (result.length() > 0 && !TextUtils.isEmpty(unitSeparatorCharacter)) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }
}
