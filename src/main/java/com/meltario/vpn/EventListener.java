package com.meltario.vpn;

import java.util.Map;

/**
 * Receives the analytics events of the vpn library (AnalyticsReporter).
 */
public interface EventListener {

    /**
     * @param parameters the event's fields
     * @param event      the event type: "API", "SET_USAGE_STATS" or "MISSING_AINFO"
     */
    void sendEvent(Map<String, Object> parameters, String event);
}
