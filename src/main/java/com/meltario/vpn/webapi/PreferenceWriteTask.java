/*
 * Runnable that stores one string preference in the owner's SharedPreferences.
 * VpnPreferences.saveAsync hands it to BackgroundExecutor, so the write does not run on the
 * caller's thread.
 */
package com.meltario.vpn.webapi;

import android.content.SharedPreferences;

class PreferenceWriteTask implements Runnable {
    final VpnPreferences owner;
    final String key;
    final String value;

    PreferenceWriteTask(VpnPreferences owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        SharedPreferences.Editor editor = this.owner.preferences.edit();
        editor.putString(this.key, this.value);
        // commit() writes synchronously, which blocks only the background thread running this
        // task.
        editor.commit();
    }
}
