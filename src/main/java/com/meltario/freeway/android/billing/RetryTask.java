package com.meltario.freeway.android.billing;

/**
 * One more verification of the pending purchases, until the retry limit; at the limit the user
 * stops waiting on the campaign.
 */
class RetryTask implements Runnable {

    final OperatorBillingHelper owner;

    RetryTask(OperatorBillingHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.retryLimitReached()) {
            owner.clearPendingCampaign();
        } else {
            owner.uploadPendingIds();
        }
    }
}
