/*
 * Keeps long values in a synchronized in-memory map, and each put is also written to a private
 * SharedPreferences file on a background executor. initialize() must run before any put, because
 * it assigns prefs and seeds the map from every value already stored there, and the write task
 * reads prefs.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.content.SharedPreferences;

import app.binding.Injector;
import app.core.util.BackgroundExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves key values longs and gets backed up by shared preferences cache.
 */
public class PreferenceCache implements Injector.Component {

  SharedPreferences prefs;

  private Map<String, Long> cache = new HashMap<>();

  // Making it synchronized
  private Map<String, Long> syncedCache = Collections.synchronizedMap(cache);

  private Context context;

  public boolean hasKey(String key) {
    return syncedCache.containsKey(key);
  }

  private void saveToPrefs(String key, long value) {
    BackgroundExecutor.execute(new SavePrefLongTask(this, key, value));
  }

  /**
   * A missing key yields 0, so a stored 0 and an absent key read the same. The containsKey check
   * comes first so a null is never unboxed.
   */
  public long getValue(String key) {
    long value = 0;
    if (hasKey(key)) {
      value = syncedCache.get(key);
    }
    return value;
  }

  public PreferenceCache(Context context) {
    this.context = context;
  }

  public void putValue(String key, long value) {
    syncedCache.put(key, value);
    saveToPrefs(key, value);
  }

  @Override
  public void initialize() {
    prefs = context.getSharedPreferences("exhaustCampaignPreferences", Context.MODE_PRIVATE);
    // Reading from shared preferences
    Map<String, Long> stored = (Map<String, Long>) prefs.getAll();
    if(stored == null) {
      stored = new HashMap<String, Long>();
    }
    syncedCache = Collections.synchronizedMap(stored);
  }
}
