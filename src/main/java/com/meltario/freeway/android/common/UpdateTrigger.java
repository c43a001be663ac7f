/*
 * Enumerates what can trigger an update: a network change or an app update.
 */
package com.meltario.freeway.android.common;

public enum UpdateTrigger {
    NETWORK_CHANGE,
    APP_UPDATE
}
