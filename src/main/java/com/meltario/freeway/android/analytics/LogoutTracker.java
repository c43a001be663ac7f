/*
 * Sends a logout analytics event through the injected metrics tracker, with the reason field
 * holding the given activation mode's string form.
 */
package com.meltario.freeway.android.analytics;

import app.binding.Injector;

import java.util.HashMap;
import java.util.Map;

public class LogoutTracker {

    public static void sendLogoutEvent(MetricsTracker.ActivationMode reason){
        Map<String, Object> params = new HashMap<>();
        params.put(MetricsTracker.EventField.reason.toString(), reason.toString());

        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        tracker.trackEvent(MetricsTracker.EventType.LOGOUT, params);
    }
}
