/*
 * An Observable component that holds sets of loading, pending and failed image URLs and a pool of
 * worker threads; initialize fetches the MemoryCacheManager and registers this loader as its
 * listener.
 */
package com.meltario.freeway.android;

import android.os.Handler;

import app.binding.Injector;
import app.core.util.LogFormatter;

import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader extends Observable implements Injector.Component {
	private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "ImageLoader");
	private final Handler handler = new Handler();
	/**
	 * TreeSets keep the URLs sorted and drop duplicates.
	 */
	private Set<String> loadingUrls = new TreeSet<String>();
	public Set<String> pendingUrls = new TreeSet<String>();
	private Set<String> failedUrls = new TreeSet<String>();
	private MemoryCacheManager cacheManager;

	/**
	 * Fixed pool of five threads, created with the object.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(5);

	@Override
	public void initialize() {
		this.cacheManager = Injector.get(MemoryCacheManager.class);
		this.cacheManager.setListener(this);
	}
}
