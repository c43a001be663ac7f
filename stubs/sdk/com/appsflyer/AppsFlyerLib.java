// Stand-in for the AppsFlyer SDK's main class under its own name (the app sends in-app events
// through it); the same instance as the obfuscated com.appsflyer.h. Events are recorded, not sent:
// the AppsFlyer servers cannot be reached here.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib extends h {
    private static AppsFlyerLib instance;
    final List<String> eventNames = new ArrayList<String>();
    final List<Map<String, Object>> eventValues = new ArrayList<Map<String, Object>>();

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        eventNames.add(eventName);
        this.eventValues.add(eventValues != null ? new HashMap<String, Object>(eventValues) : null);
    }
}
