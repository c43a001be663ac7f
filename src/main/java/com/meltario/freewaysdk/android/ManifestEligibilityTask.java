/*
 * Plugs the manifest check into EligibilityVerifier. The constructor passes its collaborators to
 * the base class and fetches a ManifestEligibilityProcessor from Injector. createTimerTask hands
 * out an EligibilityCheckRunnable that reads manifestProcessor and calls back into this task.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;

import app.binding.Injector;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.utils.Utils;

class ManifestEligibilityTask extends EligibilityVerifier {
    private final static String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB,
            Utils.decryptHexXor(""));
    ManifestEligibilityProcessor manifestProcessor;
    /**
     * Built once per task, so each createTimerTask call returns the same runnable instance.
     */
    private final Runnable eligibilityRunnable = new EligibilityCheckRunnable(this);

    public ManifestEligibilityTask(Handler workerHandler, EligibilityNotifier2 eventProcessor, boolean forceEligible,
                                   LogSink logSink, EligibilityLogger eligibilityLogger, EligibilityCallback methodToRunWhenDone) {

        super(workerHandler, eventProcessor, forceEligible, logSink, eligibilityLogger, methodToRunWhenDone);

        manifestProcessor = Injector.get(ManifestEligibilityProcessor.class);
    }

    @Override
    protected Runnable createTimerTask() {
        return eligibilityRunnable;
    }

    @Override
    protected String getLogTag() {
        return tag;
    }

    @Override
    protected void release() {
        //Nothing to do
    }
}
