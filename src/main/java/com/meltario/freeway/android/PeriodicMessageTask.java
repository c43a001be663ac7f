/*
 * Repeating task used by SchedulerManager.scheduleRepeating that sends message 900 to its handler
 * on every run. Unlike the one-shot task, it never checks for interruption.
 */
package com.meltario.freeway.android;

import android.os.Handler;

/**
 * Messages handler with a message every interval
 * 
 */
class PeriodicMessageTask implements Runnable {
	final SchedulerManager scheduler;
	final Handler handler;

	PeriodicMessageTask(SchedulerManager scheduler, Handler handler) {
		this.scheduler = scheduler;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.obtainMessage(900).sendToTarget();
	}
}
