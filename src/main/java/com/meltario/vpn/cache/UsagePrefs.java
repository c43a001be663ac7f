package com.meltario.vpn.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Usage totals of the vpn library, kept in their own preferences file. Keys carry the user token,
 * e.g. "<userToken>_server_<campaignId>" for what the server has acknowledged.
 */
public class UsagePrefs {

    private static UsagePrefs instance;
    private final SharedPreferences preferences;

    private UsagePrefs(Context context) {
        this.preferences = context.getSharedPreferences("usage_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized UsagePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UsagePrefs(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A missing key gives 0.
     */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
