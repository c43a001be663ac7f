package com.meltario.freewaysdk.android.base;

import android.content.Context;
import android.content.SharedPreferences;

import app.binding.Injector;
import app.core.util.BackgroundExecutor;

/**
 * Application local preference needed during the application's
 * different states
 *
 */
public class AppPreferences implements Injector.Component {

    /**
     * Container of all application states keys
     */
    private static final AppPreferenceKey[] KEYS = AppPreferenceKey.values();

    /**
     * Holder of all preference states
     */
    private AppPreferences.SettingValue[] values;

    /**
     * Reference to the application context
     */
    private Context context;
    /**
     * Holds preference store
     */
    public SharedPreferences preferences;

    /**
     * Constructs the object with a given context.
     *
     * @param context the context to set
     */
    public AppPreferences(final Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("",
                Context.MODE_PRIVATE);
        values = new AppPreferences.SettingValue[KEYS.length];
        for(AppPreferenceKey key:KEYS)
        {
            values[key.ordinal()] = new AppPreferences.SettingValue(key.name(),
                    preferences.getString(key.name(), key.defaultValue));
        }
    }

    /**
     * Keys that are used to store the key-values in
     * this store and persistent storage. The
     * <code>defaultValue</code> field contains the initial
     * value of the key. If no value of key is available it
     * returns the initial value.
     */
    public enum AppPreferenceKey {
        APP_OPERATOR_MODE("");

        String defaultValue;

        /**
         * Constructs the {@code AppPreferenceKey} type with default value
         *
         * @param defaultValue a default value of this key
         */
        AppPreferenceKey(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Check whether the given key exists in the prefernecs
     *
     * @param appPreferenceKey preference key
     * @return true if exist else false
     */
    public boolean contains(AppPreferenceKey appPreferenceKey) {
        return preferences.contains(appPreferenceKey.name());
    }

    /**
     * Stores the given {@code key} with the given {@code value} in this
     * preference store and the persistent storage too.
     *
     * @param key   the key to store
     * @param value the value of the corresponding key to store
     */
    public void setString(AppPreferenceKey key, String value) {
        values[key.ordinal()].setValue(value);
    }


    /**
     * This object holds the value of a key
     */
    protected class SettingValue {
        /**
         * This is the name of the preference
         */
        private String key;
        /**
         * This is the value of preference
         */
        private String value;

        /**
         * Constructs the object width a given {@code name}
         * and {@code value} respectively.
         *
         * @param key   the name of preference
         * @param value the value of preference
         */
        public SettingValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Sets the value of this key-value pair.
         *
         * @param value the value to set
         */
        public void setValue(String value) {
            this.value = value;
            savePreference(key, this.value);
        }
    }

    /**
     * Persists the given preference in the background.
     */
    private void savePreference(final String name, final String value) {
        com.meltario.freewaysdk.android.base.PreferenceWriteTask command;
        command = new PreferenceWriteTask(this, name, value);
        BackgroundExecutor.execute(command);
    }


    @Override
    public void initialize() {
    }
}
