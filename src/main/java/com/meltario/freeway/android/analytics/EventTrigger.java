/*
 * Labels for what prompted an event; passed back to listeners on failure.
 */
package com.meltario.freeway.android.analytics;

public enum EventTrigger {
    ImmediateEvents,
    WifiBasedEvents,
    TimerBasedEvents,
    AccumulateBasedEvents
}
