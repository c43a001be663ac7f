/*
 * Turns byte counts into display strings with 1024-based units from bytes to petabytes.
 * formatBytes and formatBytesWithDigits choose the unit themselves by counting how many times the
 * count divides by 1024. They format the scaled number through formatValue or
 * formatValueWithDigits, optionally append a localized label from getUnitLabel, and return the
 * text with the chosen DataUnit as a FormattedSize. formatBytesAs does the same for a unit the
 * caller picks and returns only the string.
 */
package com.meltario.freeway.android.common;

import android.text.TextUtils;

import app.core.util.LogFormatter;
import app.resources.common.R;

import com.meltario.freeway.android.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DataUnitConverter
{
    private static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB,
                    "DataUnitConverter");

    /**
     * Scales value by divideBy and shows at most two fraction digits, with no trailing zeros or
     * lone separator, using the default locale's symbols. For example, 1536 / 1024 = 1.5 gives
     * "1.5", and 2048 / 1024 gives "2".
     */
    public static String formatValue(double value, long divideBy)
    {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setDecimalSeparatorAlwaysShown(false);
        return df.format(value / divideBy);
    }

    /**
     * Unlike formatValue, this always prints exactly digitsToDisplay fraction digits and never
     * groups thousands. With 2 digits, 1536 / 1024 gives "1.50", or "1,50" when useLocale picks a
     * comma locale. With useLocale false, English symbols keep the output the same on every device
     * locale.
     */
    public static String formatValueWithDigits(double value,
                                               long divideBy,
                                               int digitsToDisplay,
                                               boolean useLocale)
    {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(useLocale ?
                        Locale.getDefault() :
                        Locale.ENGLISH);
        numberFormat.setMinimumFractionDigits(digitsToDisplay);
        numberFormat.setMaximumFractionDigits(digitsToDisplay);
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(value / divideBy);
    }

    /**
     * Picks the short or full unit name from string resources and applies the case transformation;
     * BYTE uses the same resource either way. Every DataUnit constant has its own case, so the
     * "Unknown" fallback is not reached for the six current units.
     */
    public static String getUnitLabel(DataUnit dataUnit,
                                      boolean fullUnitName,
                                      TextFormatter.CaseType caseTransformation)
    {
        switch (dataUnit)
        {
            case BYTE:
                return TextFormatter.format(AppUtils.getStringResource(R.string.bytes),
                                caseTransformation);
            case KILO_BYTE:
                return TextFormatter.format(
                                AppUtils.getStringResource(fullUnitName ?
                                                R.string.kilo_bytes :
                                                R.string.kb), caseTransformation);
            case MEGA_BYTE:
                return TextFormatter.format(
                                AppUtils.getStringResource(fullUnitName ?
                                                R.string.mega_bytes :
                                                R.string.mb), caseTransformation);
            case GIGA_BYTE:
                return TextFormatter.format(
                                AppUtils.getStringResource(fullUnitName ?
                                                R.string.giga_bytes :
                                                R.string.gb), caseTransformation);
            case TERA_BYTE:
                return TextFormatter.format(
                                AppUtils.getStringResource(fullUnitName ?
                                                R.string.tera_bytes :
                                                R.string.tb), caseTransformation);
            case PETA_BYTE:
                return TextFormatter.format(
                                AppUtils.getStringResource(fullUnitName ?
                                                R.string.peta_bytes :
                                                R.string.pb), caseTransformation);
            default:
                return TextFormatter.format("Unknown", caseTransformation);
        }
    }

    /**
     * Worked case: for 1,572,864 bytes the loop divides to 1536 and then to 1, so i = 2 and the
     * unit is MEGA_BYTE. formatValue(1572864, 1048576) then gives "1.5", followed by the separator
     * and label when withUnit is set.
     */
    public static FormattedSize formatBytes(long bytes,
                                            String separator,
                                            boolean withUnit,
                                            boolean fullUnitName,
                                            TextFormatter.CaseType caseTransformation)
    {
        String value = "";
        DataUnit dataUnit = DataUnit.BYTE;
        // A null or empty separator becomes "", so the concatenation below never inserts the text
        // "null".
        if (TextUtils.isEmpty(separator))
        {
            separator = "";
        }

        long normalizedBytes = bytes;
        int i = 0;
        // The loop only counts steps. normalizedBytes is then discarded and the value is
        // recomputed from the original bytes so its fraction is kept. Counts below 1024, negative
        // ones included, leave i at 0.
        while (normalizedBytes >= 1024)
        {
            normalizedBytes = normalizedBytes / 1024;
            i++;
        }

        switch (i)
        {
            case 1:
            {
                value = formatValue(bytes, 1024);
                dataUnit = DataUnit.KILO_BYTE;
                break;
            }
            case 2:
            {
                value = formatValue(bytes, 1024 * 1024);
                dataUnit = DataUnit.MEGA_BYTE;
                break;
            }
            case 3:
            {
                value = formatValue(bytes, 1024 * 1024 * 1024);
                dataUnit = DataUnit.GIGA_BYTE;
                break;
            }
            case 4:
            {
                // The L suffix makes this product a long, because 1024 to the fourth power
                // overflows int. The gigabyte divisor, 2^30, still fits in an int.
                value = formatValue(bytes, 1024L * 1024 * 1024 * 1024);
                dataUnit = DataUnit.TERA_BYTE;
                break;
            }
            case 5:
            {
                value = formatValue(bytes, 1024L * 1024 * 1024 * 1024 * 1024);
                dataUnit = DataUnit.PETA_BYTE;
                break;
            }
            // Reached for i = 0 and also for i = 6, which a long reaches at 1024^6 bytes and
            // above. The raw byte count is then shown with the BYTE label.
            default:
            {
                value = String.valueOf(bytes);
                dataUnit = DataUnit.BYTE;
                break;
            }
        }
        if (withUnit)
        {
            value += separator + getUnitLabel(dataUnit, fullUnitName, caseTransformation);
        }
        return new FormattedSize(value, dataUnit);
    }

    /**
     * Selects the unit exactly as formatBytes does, but formats the number through
     * formatValueWithDigits with a fixed fraction count and an optional locale.
     */
    public static FormattedSize formatBytesWithDigits(long bytes,
                                                      String separator,
                                                      boolean withUnit,
                                                      boolean fullUnitName,
                                                      TextFormatter.CaseType caseTransformation,
                                                      int digitsToDisplay,
                                                      boolean useLocale)
    {
        String value = "";
        DataUnit dataUnit = DataUnit.BYTE;
        if (TextUtils.isEmpty(separator))
        {
            separator = "";
        }

        long normalizedBytes = bytes;
        int i = 0;
        while (normalizedBytes >= 1024)
        {
            normalizedBytes = normalizedBytes / 1024;
            i++;
        }

        switch (i)
        {
            case 1:
            {
                value = formatValueWithDigits(bytes, 1024, digitsToDisplay, useLocale);
                dataUnit = DataUnit.KILO_BYTE;
                break;
            }
            case 2:
            {
                value = formatValueWithDigits(bytes, 1024 * 1024, digitsToDisplay, useLocale);
                dataUnit = DataUnit.MEGA_BYTE;
                break;
            }
            case 3:
            {
                value = formatValueWithDigits(bytes, 1024 * 1024 * 1024, digitsToDisplay, useLocale);
                dataUnit = DataUnit.GIGA_BYTE;
                break;
            }
            case 4:
            {
                value = formatValueWithDigits(bytes, 1024L * 1024 * 1024 * 1024, digitsToDisplay,
                                useLocale);
                dataUnit = DataUnit.TERA_BYTE;
                break;
            }
            case 5:
            {
                value = formatValueWithDigits(bytes, 1024L * 1024 * 1024 * 1024 * 1024,
                                digitsToDisplay, useLocale);
                dataUnit = DataUnit.PETA_BYTE;
                break;
            }
            default:
            {
                value = String.valueOf(bytes);
                dataUnit = DataUnit.BYTE;
                break;
            }
        }
        if (withUnit)
        {
            value += separator + getUnitLabel(dataUnit, fullUnitName, caseTransformation);
        }
        return new FormattedSize(value, dataUnit);
    }

    /**
     * The caller fixes the unit, so small counts can round away: 1000 bytes as GIGA_BYTE is about
     * 0.00000093 and prints "0". BYTE has no case of its own, so it falls to the default and
     * prints the raw count.
     */
    public static String formatBytesAs(long bytes,
                                       String separator,
                                       DataUnit dataUnit,
                                       boolean withUnit,
                                       boolean fullUnitName,
                                       TextFormatter.CaseType caseTransformation)
    {
        String value;
        if (TextUtils.isEmpty(separator))
        {
            separator = "";
        }
        switch (dataUnit)
        {
            case KILO_BYTE:
            {
                value = formatValue(bytes, 1024);
                break;
            }
            case MEGA_BYTE:
            {
                value = formatValue(bytes, 1024 * 1024);
                break;
            }
            case GIGA_BYTE:
            {
                value = formatValue(bytes, 1024 * 1024 * 1024);
                break;
            }
            case TERA_BYTE:
            {
                value = formatValue(bytes, 1024L * 1024 * 1024 * 1024);
                break;
            }
            case PETA_BYTE:
            {
                value = formatValue(bytes, 1024L * 1024 * 1024 * 1024 * 1024);
                break;
            }
            default:
            {
                value = String.valueOf(bytes);
                break;
            }
        }
        if (withUnit)
        {
            value += separator + getUnitLabel(dataUnit, fullUnitName, caseTransformation);
        }
        return value;
    }

    /**
     * 1048576 equals 1024 * 1024, the same divisor the MEGA_BYTE cases use.
     */
    public static long getBytesPerMegabyte()
    {
        return 1048576;
    }

    /**
     * The constants are declared in ascending order, matching the number of 1024 divisions that
     * formatBytes counts for each unit.
     */
    public enum DataUnit
    {
        BYTE,
        KILO_BYTE,
        MEGA_BYTE,
        GIGA_BYTE,
        TERA_BYTE,
        PETA_BYTE
    }

    /**
     * Pairs the formatted text with the unit that was chosen, so callers of the auto-selecting
     * methods can tell which unit the text is in.
     */
    public static final class FormattedSize
    {
        private final String text;
        private final DataUnit unit;

        public FormattedSize(String text,
                             DataUnit unit)
        {
            this.text = text;
            this.unit = unit;
        }

        public String getText()
        {
            return text;
        }

        public DataUnit getUnit()
        {
            return unit;
        }
    }
}
