package com.meltario.vpn.webapi;

import android.content.Context;
import android.content.SharedPreferences;

import app.binding.Injector;
import app.core.util.BackgroundExecutor;

/**
 * This file represents the all the preferences to be exposed for VPN.
 */
public class VpnPreferences implements Injector.Component {
    /**
     * To store preferences of the vpn lib - we keep them in the separate preferences 'preferenceslib'.
     */
    public SharedPreferences preferences;
    private Context context;
    /**
     * keys is static and is set when the class loads, so it is ready here even though it is
     * declared below.
     */
    private PreferenceEntry[] entries = new PreferenceEntry[keys.length];
    private static final VpnPreferences.PreferenceKey[] keys = VpnPreferences.PreferenceKey.values();

    /**
     * initializing this class with the exposed preferences.
     *
     * @param context the application context.
     */
    public VpnPreferences(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE; the separate file name keeps these values apart from the
        // app's other preferences.
        this.preferences = this.context.getSharedPreferences("preferenceslib", 0);
        VpnPreferences.PreferenceKey[] pks = keys;

        // Every key gets an entry, so lookups by ordinal never hit an empty slot. Values are
        // stored by name, so reordering the enum keeps saved data, while renaming a key falls back
        // to its default.
        for (VpnPreferences.PreferenceKey k : pks) {
            this.entries[k.ordinal()] = new VpnPreferences.PreferenceEntry(k.name(), this.preferences.getString(k.name(), k.defaultValue));
        }

    }

    /**
     * initialisation
     */
    @Override
    public void initialize() {
        // nothing to initialize in the VPN Lib.
    }

    /**
     * getting the preference corresponding to the exposed keys.
     *
     * @param key the preference key.
     * @return the value corresponding to the key.
     */
    public String getValue(VpnPreferences.PreferenceKey key) {
        // Reads the in-memory copy loaded in the constructor, not the preference file.
        return this.entries[key.ordinal()].getValue();
    }

    /**
     * setting the value corresponding to the given key.
     *
     * @param key   the preference key.
     * @param value the value to be set.
     */
    public void setValue(VpnPreferences.PreferenceKey key, String value) {
        // The in-memory value changes at once; the file is written later on a background thread.
        this.entries[key.ordinal()].setValue(value);
    }

    /**
     * getting the boolean value corresponding to the key.
     *
     * @param key the preference key.
     * @return the boolean value.
     */
    public boolean getBoolean(VpnPreferences.PreferenceKey key) {
        // Only "true", in any letter case, gives true; the "" default or any other text gives
        // false.
        return Boolean.parseBoolean(this.entries[key.ordinal()].getValue());
    }

    /**
     * a save method to save the preferences on a background thread.
     *
     * @param key   the preference key.
     * @param value value to be set for the preference.
     */
    private void saveAsync(String key, String value) {
        BackgroundExecutor.execute(new PreferenceWriteTask(this, key, value));
    }

    protected class PreferenceEntry {
        private String name;
        private String value;

        public PreferenceEntry(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public void setValue(String value) {
            this.value = value;
            VpnPreferences.this.saveAsync(this.name, value);
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * enum for different type of preferences.
     */
    public static enum PreferenceKey {
        /**
         * whether a Via header is added to requests.
         */
        ADD_VIA_HEADER("false"),

        IS_FORCE_SPONSORED("false"),

        IS_CUSTOM_ENDPOINT_SAVED("false"),

        CUSTOM_ENDPOINT(""),

        IS_USING_SQUID("false");


        /**
         * default value of the preference.
         */
        String defaultValue;

        private PreferenceKey(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
