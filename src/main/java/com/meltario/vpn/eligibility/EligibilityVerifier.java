/*
 * Base for eligibility verifiers. It owns a single-thread scheduled executor that runs the
 * subclass's Runnable at once and then every 60 seconds, plus two mutually exclusive override
 * flags that the Runnable reads on each run. It also holds one listener that receives every state
 * through notifyListener. Changing an override restarts a running schedule so it takes effect
 * immediately; stopCheck cancels the schedule with interruption.
 */
package com.meltario.vpn.eligibility;

import android.content.Context;
import android.os.Handler;

import app.core.util.LogFormatter;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class EligibilityVerifier
{
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "EligibilityVerifier");
    private final Context context;
    private ManifestState currentState = ManifestState.MANIFEST_NOT_VERIFIED;
    protected boolean forcedByServer;
    private final Handler handler;
    protected boolean manualForced;
    private ScheduledThreadPoolExecutor executor;
    private int poolSize = 1;
    private ScheduledFuture<?> scheduledTask;
    private final int timeoutSeconds = 60;
    private EligibilityListener listener;

    public EligibilityVerifier(Context context)
    {
        // new Handler() with no arguments binds to the calling thread's Looper and throws if that
        // thread has none, so verifiers must be built on such a thread.
        this.executor = new ScheduledThreadPoolExecutor(this.poolSize);
        this.handler = new Handler();
        this.context = context;
    }

    // runs the eligibility check now and then every 60 seconds
    private void scheduleCheck()
    {
        // With one thread and a fixed rate, runs never overlap: a slow run delays the next, and an
        // exception thrown out of the Runnable ends all later runs.
        this.scheduledTask = this.executor.scheduleAtFixedRate(createEligibilityRunnable(), 0L, 60L, TimeUnit.SECONDS);
    }

    protected abstract Runnable createEligibilityRunnable();

    public boolean isForcedOverride()
    {
        return this.forcedByServer;
    }

    public boolean isManualOverride()
    {
        return this.manualForced;
    }

    protected void notifyListener(ManifestState newState, String message)
    {
        this.currentState = newState;
        EligibilityListener eligibilityListener = this.listener;
        if (eligibilityListener != null)
            eligibilityListener.onStateChanged(newState, message);
    }

    protected void registerListener(EligibilityListener eligibilityListener)
    {
        this.listener = eligibilityListener;
    }

    public void restartCheck()
    {
        stopCheck();
        scheduleCheck();
    }

    public void setForcedOverride(boolean forced)
    {
        // Turning either override on clears the other; turning it off leaves the other unchanged.
        this.forcedByServer = forced;
        if (this.forcedByServer)
            this.manualForced = false;
        if (this.scheduledTask != null)
            restartCheck();
    }

    public void setManualOverride(boolean forced)
    {
        this.manualForced = forced;
        if (forced)
            this.forcedByServer = false;
        if (this.scheduledTask != null)
            restartCheck();
    }

    public void stopCheck()
    {
        ScheduledFuture<?> task = this.scheduledTask;
        // The reference is cleared only when cancel succeeds, so a schedule that already ended
        // stays referenced and the override setters still restart. cancel(true) also interrupts a
        // run in progress; the carrier verifier turns an InterruptedException from getManifest
        // into MANIFEST_NOT_VERIFIED.
        if ((task != null) && (task.cancel(true)))
            this.scheduledTask = null;
        this.currentState = ManifestState.MANIFEST_NO_STATE_INFO;
    }

    protected void unregisterListener(EligibilityListener eligibilityListener)
    {
        this.listener = null;
    }

    public static abstract interface EligibilityListener
    {
        public abstract void onStateChanged(EligibilityVerifier.ManifestState newState, String message);
    }

    public static enum ManifestState
    {
        MANIFEST_VERIFIED,
        MANIFEST_FORCE_VERIFIED,
        MANIFEST_NOT_VERIFIED,
        MANIFEST_VERIFY_ERROR,
        MANIFEST_VERIFY_ERROR_TOKEN_EXPIRED,
        MANIFEST_IDLE_STATE,
        MANIFEST_NO_STATE_INFO
    }
}
