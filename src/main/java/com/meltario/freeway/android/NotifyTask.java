/*
 * Runnable that only calls checkCredits on its BranchCreditManager, on whichever thread runs it.
 */
package com.meltario.freeway.android;

class NotifyTask implements Runnable {
	final BranchCreditManager owner;

	NotifyTask(BranchCreditManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
        owner.checkCredits();
	}
}
