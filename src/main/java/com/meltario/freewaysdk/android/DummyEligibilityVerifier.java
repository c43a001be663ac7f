/*
 * An eligibility verifier whose timer task always reports NOT_ELIGIBLE, through a single
 * NotEligibleTask created in the constructor.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;

import app.core.util.LogFormatter;

public class DummyEligibilityVerifier extends EligibilityVerifier {
    private static final String TAG_NAME = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "DummyEligibilityVerifier");
    private Runnable notEligibleTask;

    protected DummyEligibilityVerifier(Handler handler, EligibilityNotifier2 notifier, boolean isSandbox, LogSink logSink, EligibilityLogger logger, EligibilityCallback callback) {
        super(handler, notifier, isSandbox, logSink, logger, callback);
        // Built once here, so every createTimerTask call hands back this same instance.
        this.notEligibleTask = new NotEligibleTask(this);
    }

    @Override
    protected Runnable createTimerTask() {
        return this.notEligibleTask;
    }

    @Override
    protected String getLogTag() {
        return TAG_NAME;
    }

    @Override
    protected void release() {
    }
}
