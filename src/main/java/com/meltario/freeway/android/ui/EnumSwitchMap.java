/*
 * Holds two static int tables indexed by enum ordinal: one maps CatalogState constants to the
 * numbers 1 to 4, the other maps LoadState constants to 1 to 3. Both are filled once, when the
 * class loads.
 */
package com.meltario.freeway.android.ui;

import com.meltario.freeway.android.CatalogManager;

class EnumSwitchMap {
    static final int[] $SwitchMap$com$meltario$freeway$android$CatalogManager$CatalogState = new int[CatalogManager.CatalogState.values().length];
    static final int[] $SwitchMap$com$meltario$freeway$android$CatalogManager$FailureReason;

    static {
        try {
            $SwitchMap$com$meltario$freeway$android$CatalogManager$CatalogState[CatalogManager.CatalogState.NO_CHANGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$CatalogManager$CatalogState[CatalogManager.CatalogState.UI_UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$CatalogManager$CatalogState[CatalogManager.CatalogState.AVAILABLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$CatalogManager$CatalogState[CatalogManager.CatalogState.NOT_AVAILABLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // The second table is sized by LoadState.values() and indexed by LoadState ordinals.
        $SwitchMap$com$meltario$freeway$android$CatalogManager$FailureReason = new int[CatalogManager.LoadState.values().length];
        try {
            $SwitchMap$com$meltario$freeway$android$CatalogManager$FailureReason[CatalogManager.LoadState.NETWORK_FETCH_FAILED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$CatalogManager$FailureReason[CatalogManager.LoadState.NO_LOCATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freeway$android$CatalogManager$FailureReason[CatalogManager.LoadState.FILE_LOAD_FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
