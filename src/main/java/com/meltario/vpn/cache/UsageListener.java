package com.meltario.vpn.cache;

import org.json.JSONObject;

/**
 * Receives the usage that UsageTracker records for sponsored apps. Registered through
 * VpnBase.registerDataCallback.
 */
public interface UsageListener {

    void onConsumedDataUpdated(JSONObject data);

    /**
     * @param group the package name of the app, or null when the uid has none
     * @param code  the content id the usage counts for
     * @param usage the bytes added by this report
     */
    void onDataUpdated(String group, int code, long usage);

    void onDataExhausted(ExhaustedEvent data);
}
