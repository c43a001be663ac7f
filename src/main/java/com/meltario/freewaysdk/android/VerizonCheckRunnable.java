/*
 * Runs one carrier eligibility pass for its VerizonEligibilityTask: checkEligibility(false), then
 * handleResult and reportToManager on the task. On ACCESSTOKEN_INVALID it stops the timer and
 * notifies listeners with null, with no custom-endpoint condition.
 */
package com.meltario.freewaysdk.android;

class VerizonCheckRunnable implements Runnable {
    final VerizonEligibilityTask task;

    VerizonCheckRunnable(VerizonEligibilityTask task){
        this.task=task;
    }
    @Override
    public void run() {
        if (Thread.interrupted()) {
            return;
        }

        EligibilityResult eligibilityResult = task.verizonProcessor.checkEligibility(false);
        task.handleResult(eligibilityResult);
        task.reportToManager(eligibilityResult);

        if (eligibilityResult.errorCode == ErrorCode.ACCESSTOKEN_INVALID) {
            task.stopTimer();
            task.eventListener.notifyListeners(null);
        }
    }

}
