/*
 * Plugs the carrier auth check into EligibilityVerifier. The constructor passes its collaborators
 * to the base class and fetches a VerizonEligibilityHandler from Injector. createTimerTask hands
 * out a VerizonCheckRunnable that reads verizonProcessor and calls handleResult, reportToManager
 * and stopTimer on this task.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;

import app.binding.Injector;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.utils.Utils;

public class VerizonEligibilityTask extends EligibilityVerifier  {
    private final static String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB,
            Utils.decryptHexXor(""));

    VerizonEligibilityHandler verizonProcessor;
    /**
     * Built once per task, so each createTimerTask call returns the same runnable instance.
     */
    private final Runnable eligibilityRunnable = new VerizonCheckRunnable(this);

    public VerizonEligibilityTask(Handler workerHandler, EligibilityNotifier2 eventProcessor, boolean forceEligible,
                                   LogSink logSink, EligibilityLogger eligibilityLogger, EligibilityCallback methodToRunWhenDone) {

        super(workerHandler, eventProcessor, forceEligible, logSink, eligibilityLogger, methodToRunWhenDone);

        verizonProcessor = Injector.get(VerizonEligibilityHandler.class);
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
