/*
 * Marks MyDataSubscribeOtpActivity as timed out and then finishes it, so timedOut is already true
 * during its teardown.
 */
package com.meltario.freeway.android.ui;

class OtpFinishRunnable implements Runnable {
    final MyDataSubscribeOtpActivity activity;

    OtpFinishRunnable(MyDataSubscribeOtpActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.timedOut = true;
        this.activity.finish();
    }
}
