package com.meltario.freewaysdk.android.base;

import android.content.SharedPreferences;

/**
 * A {@link Runnable} handler specifically for writing
 * a key/value pair into the shared preferences by
 * executing {@link SharedPreferences.Editor#commit()}
 *
 */
class PrefsWriteTask implements Runnable {

    final PreferenceStore store;
    final String key;
    final String value;

    PrefsWriteTask(PreferenceStore store, String key, String value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }


    @Override
    public void run() {
        SharedPreferences.Editor editor = store.preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
