/*
 * One-shot task used by SchedulerManager.scheduleOnce that sends message 900 to the given handler,
 * unless the running thread is interrupted.
 */
package com.meltario.freeway.android;

import android.os.Handler;

import java.util.concurrent.Callable;

/**
 * Delayed message task.
 * 
 */
class DelayedMessageCallable implements Callable<Void> {
	final SchedulerManager scheduler;
    final Handler handler;
    

    DelayedMessageCallable(SchedulerManager scheduler, Handler handler) {
        this.scheduler = scheduler;
        this.handler = handler;
    }

    @Override
	public Void call() {
        // Thread.interrupted also clears the flag, so the pool thread is not left interrupted for
        // its next task.
        if (!Thread.interrupted()) {
            handler.obtainMessage(900).sendToTarget();
        }

        return null;
    }
}
