/*
 * Enumerates network kinds: WWAN, WLAN or NONE.
 */
package com.meltario.freeway.android.common;

public enum NetworkType {
    WWAN,
    WLAN,
    NONE
}
