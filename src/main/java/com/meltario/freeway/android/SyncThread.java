package com.meltario.freeway.android;

/**
 * Runs the owner's redeem history pruning on a background thread.
 */
class SyncThread extends Thread {
	/**
	 * Runs owner.pruneRedeemHistory() once on a new thread.
	 */
	final BranchCreditManager owner;

	SyncThread(BranchCreditManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.pruneRedeemHistory();
	}
}
