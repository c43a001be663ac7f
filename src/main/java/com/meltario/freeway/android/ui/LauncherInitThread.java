/*
 * Launch work for a background thread: when started, it fetches the advertising ID and only then
 * has the launcher send its launch event.
 */
package com.meltario.freeway.android.ui;

import com.meltario.freeway.android.AppUtils;

class LauncherInitThread extends Thread {
    final FreewayLauncherActivity activity;

    LauncherInitThread(FreewayLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.getAdvertisingId(this.activity);
        this.activity.sendLaunchEvent();
    }
}
