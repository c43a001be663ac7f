/*
 * Runs Glide's disk-cache clearing on a separate thread, which Glide requires off the main thread.
 */
package com.meltario.freeway.android;

import app.context.AppContext;

import com.bumptech.glide.Glide;

final class PrewarmThread extends Thread {

    @Override
    public void run() {
        Glide.get(AppContext.getContext()).clearDiskCache();
    }
}
