/*
 * Enumerates four heads-up types: data exhaustion, invalid subscription, data-free mode and VPN
 * permission.
 */
package com.meltario.freeway.android.common;

public enum HeadsUpType {
    HEADSUP_DATA_EXHAUST_NOTIFICATION,
    HEADSUP_INVALID_SUBSCRIPTION_NOTIFICATION,
    HEADSUP_TURN_ON_DATA_FREE_MODE,
    HEADSUP_CONFIRM_VPN_PERMISSION;
}
