/*
 * Injectable component that creates an LRU memory cache in initialize(), sized from the maximum
 * heap; the cache field stays null until that call.
 */
package com.meltario.freeway.android;

import android.support.v4.util.LruCache;

import app.binding.Injector;
import app.core.util.LogFormatter;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MemoryCacheManager implements Injector.Component {
    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "CacheManager");
    private LruCache<String, Object> memoryCache;
    private final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * A 256 MB heap gives 262144 KB and a limit of 32768; with the default LruCache sizeOf, each
     * entry counts as one, so this is an entry count.
     */
    private final int cacheSize = maxMemoryKb / 8;
    public Set<String> keys = new TreeSet<>();
    private ImageLoader listener;
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    @Override
    public void initialize() {
        memoryCache = new LruCache<>(cacheSize);
    }

    public void setListener(ImageLoader listener) {this.listener = listener;}
}
