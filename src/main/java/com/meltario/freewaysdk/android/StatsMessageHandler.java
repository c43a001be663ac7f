/*
 * Runs stats start and stop requests on a Handler, toggling StatsManager's enabled flag and
 * driving its uploader.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;
import android.os.Message;

/**
 * Handles the control messages that start or stop the stats collection.
 */
class StatsMessageHandler implements Handler.Callback {

    final StatsManager statsManager;

    StatsMessageHandler(StatsManager manager) {
        statsManager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what indexes StatsManager.actionValues, so it must be a valid index; the method
        // always returns true, marking every message handled.
        switch (StatsManager.actionValues[msg.what]) {
            case START_STATS_COLLECTION: {
                // The uploader starts only on the disabled-to-enabled transition, while
                // onCollectionChanged runs on every start request.
                if (!statsManager.statsEnabled) {
                    statsManager.statsEnabled = true;
                    // submit all cached contents
                    statsManager.uploader.start();
                }
                statsManager.onCollectionChanged(true);
                break;
            }
            case STOP_STATS_COLLECTION: {
                statsManager.onCollectionChanged(false);
                // stop the native service
                statsManager.stopServiceNative();
                statsManager.statsEnabled = false;
                // An arg1 of 1 is passed to stop as true, any other value as false.
                statsManager.uploader.stop((msg.arg1 == 1) ? true : false);
                break;
            }
        }
        return true;
    }
}
