/*
 * Lowercase feed categories, so name() gives weather, news or events directly.
 */
package com.meltario.freeway.android.common;

public enum FeedCategory {
    weather, news, events
}
