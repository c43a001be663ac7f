/*
 * Holds two int tables that map an enum constant's ordinal to a fixed case number, so code can
 * switch on a constant by looking up table[value.ordinal()]. Each table is sized to its enum's
 * current number of constants, and any entry not set below stays 0. Each assignment has its own
 * try that ignores NoSuchFieldError, so if a named constant is missing at run time the other
 * entries are still filled.
 */
package com.meltario.freeway.android.ui.settings;

import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.PercentThreshold;

// Ordinal lookup tables for switches over PercentThreshold and BrandConfig.Brand
class SwitchMapHolder {
    /**
     * Example: NINETY_PERCENT gets 3 whatever its ordinal is, so reordering PercentThreshold does
     * not change which case number it maps to.
     */
    static final int[] $SwitchMap$com$meltario$freeway$android$PercentThreshold = new int[PercentThreshold.values().length];
    static final int[] $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand;

    static {
        try {
            $SwitchMap$com$meltario$freeway$android$PercentThreshold[PercentThreshold.FIFTY_PERCENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$PercentThreshold[PercentThreshold.HUNDRED_PERCENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$PercentThreshold[PercentThreshold.NINETY_PERCENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$PercentThreshold[PercentThreshold.USER_DEFINED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Created inside the static block after the PercentThreshold entries. MYDATA through
        // MELTARIO get 1 to 6 in the order listed.
        $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand = new int[BrandConfig.Brand.values().length];
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.MYDATA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.ZRONET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.MOBIFONEGO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.VODACOM_DATAPASS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.ROAMFREE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.MELTARIO.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }

}
