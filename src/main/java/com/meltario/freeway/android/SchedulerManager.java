package com.meltario.freeway.android;

import android.os.Handler;

import app.binding.Injector;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manages scheduling of handler messages.
 * 
 */
public class SchedulerManager implements Injector.Component {
	
	/**
	 * One two-thread pool is shared by every caller. Extra due tasks wait for a free thread.
	 */
	private int poolSize = 2;
	private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(poolSize);

	@Override
	public void initialize() {
	}

	/**
	 * Schedule a handler message after the supplied delay, using the timeUnit
	 * time measurement. If the interrupted state has been set when the task
	 * runs, the message will not be posted.
	 * 
	 * @param handler
	 *            the receiver of the delivered event.
	 * @param delay
	 *            The delay amount.
	 * @param timeUnit
	 *            The time unit.
	 */
	public ScheduledFuture<Void> scheduleOnce(Handler handler, int delay,
			TimeUnit timeUnit) {
		// Worker can be cancelled
		Callable<Void> callable = new DelayedMessageCallable(this, handler);
		// cancel(true) before the run stops it. After the run starts, it interrupts the worker,
		// which the callable checks.
		ScheduledFuture<Void> scheduled = executor.schedule(callable, delay,
				timeUnit);
		return (scheduled);
	}

	/**
	 * Schedule a message to be sent to the supplied receiver every interval,
	 * using the timeUnit time units.
	 * 
	 * @param handler
	 *            The message recipient.
	 * @param initialDelay
	 *            The initial delay before the first message is sent.
	 * @param interval
	 *            The message interval.
	 * @param timeUnit
	 *            The unit of delay and interval
	 * @return A future that can be used to cancel the scheduled task.
	 */
	public ScheduledFuture<?> scheduleRepeating(Handler handler,
			int initialDelay, int interval, TimeUnit timeUnit) {
		Runnable worker = new PeriodicMessageTask(this, handler);

		// Runs never overlap, and late runs start back to back. Interval must be above 0 or this
		// throws IllegalArgumentException. A task that throws stops repeating.
		ScheduledFuture<?> future = executor.scheduleAtFixedRate(worker,
				initialDelay, interval, timeUnit);
		return (future);
	}
}
