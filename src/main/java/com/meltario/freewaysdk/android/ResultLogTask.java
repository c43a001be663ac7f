/*
 * Delivers a sponsorship status to the manager's listener on the handler it is posted to, logging
 * one line before and one after the callback.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

class ResultLogTask implements Runnable {
    final VerifierResultListener parent;
    final SponsorshipStatus result;

    ResultLogTask(VerifierResultListener parent, SponsorshipStatus result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void run() {
        // With no listener the status is dropped and nothing is logged.
        if(this.parent.manager.listener != null) {
            // The formatted text wraps the status captured when the task was built, not a fresh
            // read.
            String input = String.format(Utils.decryptHexXor(""), new Object[]{this.result});
            Logger.info(EligibilityManager.logTag + SponsorshipListener.class.getSimpleName(), "", "" + input);
            // The listener runs between the two log lines, so an exception from it skips the
            // second line.
            this.parent.manager.listener.onEligibility(this.result);
            input = String.format(Utils.decryptHexXor(""), new Object[]{this.result});
            Logger.info(EligibilityManager.logTag + SponsorshipListener.class.getSimpleName(), "", "" + input);
        }

    }
}
