/*
 * Maps each CatalogState ordinal to a small case number so a switch can branch on it: AVAILABLE
 * gives 1 and UI_UPDATE gives 2. Any other constant keeps the array default of 0.
 */
package com.meltario.freeway.android.ui;

/** Switch lookup table for {@link com.meltario.freeway.android.CatalogManager.CatalogState}. */
class ConnectionStateSwitchMap {
    static final int[] $SwitchMap$com$meltario$freeway$android$ConnectionMonitor$ConnectionState = new int[com.meltario.freeway.android.CatalogManager.CatalogState.values().length];

    static {
        // If a constant is missing at run time, NoSuchFieldError is caught and swallowed, so that
        // entry stays 0.
        try {
            $SwitchMap$com$meltario$freeway$android$ConnectionMonitor$ConnectionState[com.meltario.freeway.android.CatalogManager.CatalogState.AVAILABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$ConnectionMonitor$ConnectionState[com.meltario.freeway.android.CatalogManager.CatalogState.UI_UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
