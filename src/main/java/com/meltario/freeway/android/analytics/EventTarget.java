/*
 * Destinations an analytics event can be sent to; All addresses every one.
 */
package com.meltario.freeway.android.analytics;

public enum EventTarget {
    Freeway,
    CleverTap,
    AppsFlyer,
    Appsee,
    All
}
