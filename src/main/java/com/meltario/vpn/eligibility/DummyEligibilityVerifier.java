/*
 * Verifier chosen when carrier verification is off; it only supplies DummyEligibilityTask as the
 * periodic job and leaves scheduling, override flags and listener handling to EligibilityVerifier.
 */
package com.meltario.vpn.eligibility;

import android.content.Context;

import app.core.util.LogFormatter;
import app.core.util.Logger;

class DummyEligibilityVerifier extends EligibilityVerifier
{
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "DummyEligibilityVerifier");

    public DummyEligibilityVerifier(Context context)
    {
        super(context);
    }

    @Override
    protected Runnable createEligibilityRunnable()
    {
        Logger.info(TAG, "using dummy getEligibilityRunnable");
        return new DummyEligibilityTask(this);
    }
}
