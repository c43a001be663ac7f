/*
 * Logs the result of Branch referral initialization under BranchCreditManager's tag: a fixed
 * success line when error is null, otherwise the error's message. The universal object and link
 * properties are not read.
 */
package com.meltario.freeway.android;

import app.core.util.Logger;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

class BranchInitListener implements Branch.BranchUniversalReferralInitListener {
    final BranchCreditManager creditManager;

    BranchInitListener(BranchCreditManager creditManager) {
        this.creditManager = creditManager;
    }

    @Override
    public void onInitFinished(BranchUniversalObject universalObject, LinkProperties linkProperties, BranchError error) {
        if (error == null) {
            Logger.info(BranchCreditManager.BRANCH_TAG, "Branch.io onInitFinished");
        } else {
            Logger.info(BranchCreditManager.BRANCH_TAG, error.getMessage());
        }

    }
}
