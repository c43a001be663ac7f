/*
 * Advances the TimeKeeper's currentTime by one update interval in milliseconds on each run, unless
 * the running thread was interrupted.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.utils.Logger;

class TimeUpdateTask implements Runnable {
    final TimeKeeper owner;

    TimeUpdateTask(TimeKeeper timeKeeper) {
        this.owner = timeKeeper;
    }

    @Override
    public void run() {
        // Thread.interrupted() also clears the interrupt flag, so a later run on the same thread
        // advances the time again.
        if(Thread.interrupted()) {
            Logger.info(TimeKeeper.LOG_TAG, "",
                    "TimeUpdateRunnable=> thread interrupted so not updating Current time. time: " + this.owner.currentTime);
        } else {
            // A currentTime of 0 or less is left as is, so the time moves forward only after
            // something sets a positive value.
            if(this.owner.currentTime > 0L) {
                TimeKeeper tk = this.owner;
                // For example, an interval of 5 adds 5000 ms; the int product 5 * 1000 is widened
                // to long before the addition.
                tk.currentTime += (long)(tk.updateIntervalSeconds * 1000);
                Logger.info(TimeKeeper.LOG_TAG, "",
                        "TimeUpdateRunnable=> time after update: " + this.owner.currentTime);
            }

        }
    }
}
