// Stand-in for the Appsee session-recording SDK. Analytics are not rebuilt: it records what it is
// given (key, user id, opt-out flag, sessions, events) and sends nothing, as its servers cannot
// be reached here. The opt-out flag starts false, as in a fresh install of the SDK.
package com.appsee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Appsee {
    static String apiKey;
    static String userId;
    static boolean optOut;
    static boolean sessionRunning;
    static final List<String> eventNames = new ArrayList<String>();
    static final List<Map<String, Object>> eventProperties = new ArrayList<Map<String, Object>>();

    private Appsee() {
    }

    public static synchronized void start(String key) {
        apiKey = key;
        sessionRunning = true;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized boolean getOptOutStatus() {
        return optOut;
    }

    public static synchronized void setOptOutStatus(boolean status) {
        optOut = status;
    }

    public static synchronized void forceNewSession() {
        sessionRunning = true;
    }

    public static synchronized void finishSession(boolean synchronously, boolean discard) {
        sessionRunning = false;
    }

    public static synchronized void addEvent(String name, Map<String, Object> properties) {
        eventNames.add(name);
        eventProperties.add(properties != null ? new HashMap<String, Object>(properties) : null);
    }
}
