/*
 * Process-wide clock holder, created lazily as a singleton. now() returns the wall-clock time in
 * epoch milliseconds as a string. The currentTime and updateIntervalSeconds fields are read and
 * advanced by TimeUpdateTask. stopTimer cancels any scheduled future held here.
 */
package com.meltario.freewaysdk.android;

import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.utils.Logger;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class TimeKeeper {
    static final String LOG_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, TimeKeeper.class.getSimpleName());
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile TimeKeeper instance;
    long currentTime = 0L;
    private int poolSize = 1;
    /**
     * Seconds added to currentTime on each update; 5 adds 5000 ms.
     */
    int updateIntervalSeconds = 5;
    private final Runnable timeUpdater = new TimeUpdateTask(this);
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(this.poolSize);
    private ScheduledFuture<?> timerFuture;

    private TimeKeeper() {
    }

    public static TimeKeeper getInstance() {
        // The second check inside the lock stops two threads that both passed the first check from
        // creating separate instances.
        if(instance == null) {
            synchronized(TimeKeeper.class) {
                if(instance == null) {
                    instance = new TimeKeeper();
                }
            }
        }

        return instance;
    }

    public void startTimer(long currentSystemTime) {
    }

    public void stopTimer() {
        Logger.info(LOG_TAG, "", "stopTimer=> mFutureTask is null: " + (this.timerFuture == null));
        // The reference is cleared only when cancel succeeds; a future that already finished stays
        // referenced.
        if(this.timerFuture != null && this.timerFuture.cancel(true)) {
            this.timerFuture = null;
        }

    }

    public String now() {
        return String.valueOf(System.currentTimeMillis());
    }
}
