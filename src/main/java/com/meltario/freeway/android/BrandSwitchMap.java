/*
 * Assigns each BrandConfig.Brand ordinal a case number from 1 to 6, once, when the class loads;
 * the table is package-private and static, so it is shared by every reader in the package.
 */
package com.meltario.freeway.android;

// Maps BrandConfig.Brand ordinals to switch case indexes.
class BrandSwitchMap {
    /**
     * The array is sized to the current number of Brand constants, and any slot not assigned keeps
     * 0, so 0 means no listed case.
     */
    static final int[] $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand = new int[BrandConfig.Brand.values().length];

    static
    {
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError, which is caught; that slot stays 0 while the remaining slots are still
        // filled.
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.MOBIFONEGO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.ZRONET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.ROAMFREE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.VODACOM_DATAPASS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.MYDATA.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$BrandConfig$Brand[BrandConfig.Brand.MELTARIO.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
