/*
 * Runs one manifest eligibility pass for its ManifestEligibilityTask and hands the
 * setManifest(false) result to the task. On an invalid token outside custom-endpoint mode, it also
 * stops the timer and notifies listeners with null.
 */
package com.meltario.freewaysdk.android;

class EligibilityCheckRunnable implements Runnable {

    final ManifestEligibilityTask task;

    EligibilityCheckRunnable(ManifestEligibilityTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Thread.interrupted() also clears the interrupt flag, so a cancelled pass exits without
        // contacting the server.
        if (Thread.interrupted()) {
            return;
        }

        EligibilityResult eligibilityResult = task.manifestProcessor.setManifest(false);
        task.handleResult(eligibilityResult);

        if (!eligibilityResult.useCustomEndPoint && eligibilityResult.errorCode == ErrorCode.ACCESSTOKEN_INVALID) {
            task.stopTimer();
            task.eventListener.notifyListeners(null);
        }
    }
}
