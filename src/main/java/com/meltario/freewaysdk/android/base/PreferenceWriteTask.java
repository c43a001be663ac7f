package com.meltario.freewaysdk.android.base;

import android.content.SharedPreferences;

/**
 * This task is responsible to persist the
 * values in the custom preference file.
 */
class PreferenceWriteTask implements Runnable {
    /**
     * The reference to the {@link AppPreferences}
     */
    final AppPreferences preferences;
    /**
     * The key i.e name of the preference
     */
    final String key;
    /**
     * The value of the given key
     */
    final String value;

    /**
     * Constructs the object with a given
     * {@code preferences} reference and
     * {@code key}-{@code value} pair
     *
     * @param preferences the {@link AppPreferences} object
     * @param key         the key to store
     * @param value       the value corresponding to given key
     */
    PreferenceWriteTask(AppPreferences preferences, String key, String value) {
        this.preferences = preferences;
        this.key = key;
        this.value = value;
    }

    /**
     * Stores the key-value pair in the preference file
     * and persist the changes immediately.
     */
    @Override
    public void run() {
        SharedPreferences.Editor editor = preferences.preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
