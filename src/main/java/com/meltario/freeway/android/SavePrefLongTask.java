/*
 * Writes one key/value pair into the owner's prefs. It runs on the background executor, so the
 * synchronous commit() does not block the caller of putValue.
 */
package com.meltario.freeway.android;

import android.content.SharedPreferences;

class SavePrefLongTask implements Runnable {

  final PreferenceCache owner;

  final String key;

  final long value;

  SavePrefLongTask(PreferenceCache owner, String key, long value) {
    this.owner = owner;
    this.key = key;
    this.value = value;
  }

  @Override
  public void run() {
    // Save in preference as well.
    SharedPreferences.Editor editor = owner.prefs.edit();
    editor.putLong(key, value);
    editor.commit();
  }
}
