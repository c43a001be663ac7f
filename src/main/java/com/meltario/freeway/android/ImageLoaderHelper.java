/*
 * Static helpers around Glide: loadImage shows a URL in an ImageView, and clearCacheIfDue clears
 * Glide's memory cache at most once per 24 hours, using LAST_CLEAR_CACHE_TIME in PreferenceHelper
 * as the clock. Neither does anything while AppContext has no context.
 */
package com.meltario.freeway.android;

import android.widget.ImageView;

import app.binding.Injector;
import app.context.AppContext;

import com.bumptech.glide.Glide;

public class ImageLoaderHelper {
    public static void loadImage(String str, ImageView imageView) {
        if (AppContext.getContext() != null) {
            Glide.with(AppContext.getContext()).load(str).into(imageView);
        }
    }

    /**
     * Returns true and restarts the period once 86400000 ms (24 hours) have passed: stored 1000
     * with now at 86401000 gives true. A stored 0 is first replaced by now, so the first call
     * returns false.
     */
    private static boolean shouldClearCache() {
        PreferenceHelper preferenceHelper = Injector.get(PreferenceHelper.class);
        boolean z = true;
        long j = preferenceHelper.getLong(PreferenceHelper.PrefKey.LAST_CLEAR_CACHE_TIME, true);
        long currentTimeMillis = System.currentTimeMillis();
        if (j == 0) {
            preferenceHelper.setLong(PreferenceHelper.PrefKey.LAST_CLEAR_CACHE_TIME, currentTimeMillis, true);
            j = currentTimeMillis;
        }
        if (currentTimeMillis >= j + 86400000) {
            preferenceHelper.setLong(PreferenceHelper.PrefKey.LAST_CLEAR_CACHE_TIME, currentTimeMillis, true);
        } else {
            z = false;
        }
        return z;
    }

    public static void clearCacheIfDue() {
        // shouldClearCache runs first and may record a new time even when the context is null and
        // nothing gets cleared.
        if (shouldClearCache() && AppContext.getContext() != null) {
            Glide.get(AppContext.getContext()).clearMemory();
            // The disk cache is cleared only after the memory cache, on a thread of its own.
            new PrewarmThread().start();
        }
    }
}
