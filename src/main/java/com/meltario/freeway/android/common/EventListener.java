/*
 * Callback invoked with the AttributionSource that an event came from.
 */
package com.meltario.freeway.android.common;

public interface EventListener {
    void onEvent(AttributionSource source);
}
