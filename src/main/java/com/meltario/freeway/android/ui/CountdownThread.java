package com.meltario.freeway.android.ui;

/**
 * Each run adds step to tickCount. At 3000 or more it adds earnings when rate is positive, resets
 * the count and posts a balance refresh to the main thread; with step 1000 that is every third run.
 */
class CountdownThread extends Thread {

	final int step;
	final CounterViewHandler owner;
	
	CountdownThread(CounterViewHandler owner, int span) {
		this.owner = owner;
		step = span;
	}
	
	@Override
	public void run() {
		double rate = owner.getRunningCounterRate();
		owner.tickCount += step;
		if (owner.tickCount >= 3000) {
			if (rate > 0) {
				owner.accumulateEarnings(rate, owner.tickCount);
			}
			owner.tickCount = 0;
			owner.postBalanceUpdate(true, rate);
		}
	}
}
