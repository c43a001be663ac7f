/*
 * Handles the result of redeeming the credit count it was created with. Failure ends the check and
 * pushes the balance. Success records the credits as pending and asks the owner to confirm them.
 */
package com.meltario.freeway.android;

import app.core.util.Logger;

import c.a.b.g;

/** Handles the result of redeeming credits. */
class RedeemCallback implements c.a.b.e_2.f {
	final BranchCreditManager owner;
	final int credits;

	RedeemCallback(BranchCreditManager owner, int credits) {
		this.owner = owner;
		this.credits = credits;
	}

	@Override
	public void a(boolean changed, g error) {
		if (error != null || !changed) {
			Logger.info(BranchCreditManager.BRANCH_TAG,
					"redeemCreditsFromBranch error :" + error);
			owner.creditCheckRunning = false;
			owner.pushBalance();
			return;
		}
		// requestData receives the value returned by addPendingCredits, not the original count.
		int pendings = owner.addPendingCredits(credits);
		// Notify server (confirm redeem)
		owner.requestData(pendings);
	}
}
