package com.meltario.freewaysdk.android.base;

/**
 * The Enumeration class represents types of network.
 */
public enum NetworkType
{
    /** It represents no network connection */
    NONE,
    /** it represents WWAN connection (for mobile network) */
    WWAN,
    /** it represents WLAN connection (for WIFI) */
    WLAN
};
