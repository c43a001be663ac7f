/*
 * Handles the result of the owner's credit lookup. On error or no change, it resumes a stored
 * pending redeem or ends the check. Otherwise it redeems when hasPendingCredits accepts the count
 * from owner.branchSession.d().
 */
package com.meltario.freeway.android;

import app.core.util.Logger;

import c.a.b.g;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;

class CreditBalanceCallback implements c.a.b.e_2.f {
	final BranchCreditManager owner;

	CreditBalanceCallback(BranchCreditManager owner) {
		this.owner = owner;
	}

	@Override
	public void a(boolean changed, g error) {
        if (null != error || !changed) {
        	Logger.info(BranchCreditManager.BRANCH_TAG,
                    "getCreditPointFromBranch error :" + error);
            // A stored id above zero means an earlier redeem was never confirmed, so that redeem
            // is sent again. Zero or less clears creditCheckRunning and pushes the current
            // balance.
            int pendingTopupId = owner.settings.getInt(PrefKey.PENDING_BRANCH_CREDIT_TO_REDEEM, true);
            // Redeem not completed, continue
            if(pendingTopupId >0) {
            	owner.requestData(pendingTopupId);
            }else{
            	owner.creditCheckRunning = false;
            	owner.pushBalance();
            }
            return;
        }
        // Extract requested credits
        final int credits = owner.branchSession.d();
        // Check if there is a pending operation due to lookup
        if (owner.hasPendingCredits(credits)) {
           owner.redeemCredits(credits);
        }else {
        	owner.creditCheckRunning = false;
        	owner.pushBalance();
        }
    }
}
