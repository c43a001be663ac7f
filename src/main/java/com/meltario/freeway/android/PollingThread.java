package com.meltario.freeway.android;

/**
 * Runs the owner's refresh on a background thread.
 *
 */
class PollingThread extends Thread {
	/**
	 * Runs owner.refresh() once on a new thread, then ends.
	 */
	final BranchCreditManager owner;

	PollingThread(BranchCreditManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.refresh();
	}
}
