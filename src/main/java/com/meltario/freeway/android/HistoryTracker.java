/*
 * Records and returns per-key timestamps: recordTime stores System.currentTimeMillis under the int
 * key's string form in PreferenceCache, and getLastTime reads it back by the same string.
 * initialize must run first to fetch the cache.
 */
package com.meltario.freeway.android;

import android.content.Context;

import app.binding.Injector;
import app.core.util.LogFormatter;

import java.util.ArrayList;
import java.util.List;

public class HistoryTracker implements Injector.Component {
	private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "HistoryWarehouse");

	private List<Object> history = new ArrayList<Object>();

	protected PreferenceCache historyStore;
	private Context context;
	private PreferenceHelper settings;

	public HistoryTracker(Context context) {
		this.context = context;
	}

	@Override
	public void initialize() {
		this.settings = Injector.get(PreferenceHelper.class);
		this.historyStore = Injector.get(PreferenceCache.class);
	}

	/**
	 * Keys are turned into strings, so 5 is stored and read under "5".
	 */
	public void recordTime(int key) {
		this.historyStore.putValue(String.valueOf(key), System.currentTimeMillis());
	}

	public long getLastTime(int key) {
		return this.historyStore.getValue(String.valueOf(key));
	}
}
