package com.meltario.freeway.android.ui;

/**
 * Defers one updateBalanceDisplay call to the handler's thread, using values fixed at construction.
 */
class DelayedUpdateRunnable implements Runnable {

	final boolean refresh;
	final double amount;
	final CounterViewHandler owner;
	
	DelayedUpdateRunnable(CounterViewHandler owner, boolean refresh, double earnings) {
		this.owner = owner;
		this.refresh = refresh;
		this.amount = earnings;
	}
	
	@Override
	public void run() {
		owner.updateBalanceDisplay(refresh, amount);
	}
}
