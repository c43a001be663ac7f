/*
 * Runnable that stores one string value through the helper's SharedPreferences using commit, which
 * writes synchronously. This makes it suited to running off the caller's thread.
 */
package com.meltario.freeway.android;

import android.content.SharedPreferences;

class PreferenceSaver implements Runnable {

    final PreferenceHelper target;
    final String key, value;

    PreferenceSaver(PreferenceHelper prefs, String _key, String _value) {
        target = prefs;
        key = _key;
        value = _value;
    }

    @Override
    public void run() {
        final SharedPreferences.Editor editor = target.prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
