/*
 * Base class for eligibility checks that run periodically on a single-thread scheduled executor.
 * Each subclass supplies the timer task, which reports outcomes through the protected handlers
 * below. Those handlers record the requested state, reschedule the timer after errors, apply
 * forced eligibility while the network is connected, and post an EligibilityNotifier to the
 * handler. The verifier registers itself with the event notifier on construction, and
 * onEligibilityChanged restarts its timer when that notifier fires. destroy cancels the timer,
 * unregisters, and shuts the executor down, after which no timer can be scheduled again.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;

import app.binding.Injector;
import app.context.AppContext;
import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import com.meltario.freewaysdk.android.base.NetworkMonitor;
import com.meltario.freewaysdk.android.base.NetworkMonitor.ConnectionStatus;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.PreferenceStore.SettingKey;
import com.meltario.freewaysdk.android.base.SdkTimings;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class EligibilityVerifier implements com.meltario.freewaysdk.android.EligibilityListener {

  /**
   * Primary listener: onResult receives only non-forced results, and onEligibilityState receives
   * every posted state with its error codes.
   */
  protected interface VerifierListener {
    void onEligibilityState(EligibilityState newState, ErrorCode... errors);

    void onResult(EligibilityResult result);
  }

  public enum EligibilityState {ELIGIBLE, NOT_ELIGIBLE, VERIFICATION_ERROR}

  protected EligibilityNotifier2 eventListener;

  /**
   * Used only to post notifications, so listeners run on the handler's thread rather than the
   * timer thread.
   */
  private final Handler handler;
  VerifierListener listener;
  /**
   * Null until a timer is scheduled; isTimerRunning relies on this.
   */
  private ScheduledFuture<?> timerFuture;
  private int poolSize = 1;
  protected PreferenceStore config;
  /**
   * State last delivered to listeners. It may be ELIGIBLE because of forced eligibility even when
   * requestedState is not.
   */
  EligibilityState currentState;
  protected CarrierRegistry.CarrierType carrierType;

  /**
   * State last reported by a real check, kept so that toggling forceEligibility can recompute
   * currentState from it.
   */
  private EligibilityState requestedState;
  private NetworkMonitor networkState;
  private ScheduledThreadPoolExecutor executor;
  private boolean forceEligibility;

  protected LogSink logSink;

  protected EligibilityLogger operatorListener;

  protected EligibilityCallback eligibilityListener;

  /**
   * Remembers the last scheduleTimer choice so onEligibilityChanged restarts with the same
   * immediacy.
   */
  private boolean runImmediately;

  static final String logTag = LogFormatter
      .formatMessage(LogModule.SDK_LIB, Utils.decryptHexXor(""));

  protected EligibilityVerifier(Handler handler, EligibilityNotifier2 eventListener,
      boolean forceEligibility, LogSink sink, EligibilityLogger operatorLister,
      EligibilityCallback callBack) {

    this(handler, eventListener, forceEligibility, sink, operatorLister, callBack, null);
  }

  protected EligibilityVerifier(Handler handler, EligibilityNotifier2 eventListener,
      boolean forceEligibility, LogSink sink, EligibilityLogger operatorLister,
      EligibilityCallback callBack, CarrierRegistry.CarrierType carrierType) {
    // Reports NOT_ELIGIBLE until the first check completes.
    config = Injector.get(PreferenceStore.class);
    currentState = EligibilityState.NOT_ELIGIBLE;
    requestedState = currentState;
    networkState = Injector.get(NetworkMonitor.class);
    executor = new ScheduledThreadPoolExecutor(poolSize);
    this.handler = handler;
    this.eventListener = eventListener;
    // Registration keeps this instance referenced by the notifier until destroy removes it.
    this.eventListener.addListener(this);
    this.forceEligibility = forceEligibility;
    logSink = sink;
    operatorListener = operatorLister;
    eligibilityListener = callBack;
    this.carrierType = carrierType;
  }


  protected EligibilityState getCurrentState() {
    return currentState;
  }

  public void setListener(VerifierListener listener) {
    this.listener = listener;
  }

  public void clearListener(VerifierListener listener) {
    this.listener = null;
  }

  /**
   * The timer is cancelled before unregistering so no new run is started by the schedule.
   * shutdownNow then interrupts any run still in progress, and release lets subclasses clean up
   * last.
   */
  protected final void destroy() {
    stopTimer();
    eventListener.removeListener(this);
    eventListener = null;
    listener = null;
    executor.shutdownNow();
    release();
  }

  private void scheduleTimer(boolean runImmediately) {
    this.runImmediately = runImmediately;
    // The interval is read from preferences in seconds; zero or a negative value falls back to the
    // SDK retry interval.
    int timerIntervalSeconds = config.getInt(SettingKey.VERIFIER_TIMER);
    if (timerIntervalSeconds <= 0) {
      timerIntervalSeconds = SdkTimings.getRetryInterval();
    }

    // Example: with an interval of 60 and runImmediately false, the first run is at 60 s and then
    // every 60 s; with true, runs are at 0 s and then every 60 s.
    int initialDelay = 0;
    if (!this.runImmediately) {
      initialDelay = timerIntervalSeconds;
    }
    // Fixed-rate runs never overlap on the single thread, and a run that throws suppresses all
    // later runs of this schedule.
    timerFuture = executor
        .scheduleAtFixedRate(createTimerTask(), initialDelay, timerIntervalSeconds,
            TimeUnit.SECONDS);
  }

  protected void restart(boolean runImmediately) {
    restartTimer(runImmediately);
  }

  /**
   * Used after verification errors: replaces the regular schedule with one whose first run waits
   * initialDelay seconds and then keeps the normal period.
   */
  private void restartTimerAfter(long initialDelay) {
    cancelTimer();
    scheduleDelayedTimer(initialDelay);
  }

  private void restartTimer(boolean runImmediately) {
    cancelTimer();
    scheduleTimer(runImmediately);
  }

  private void scheduleDelayedTimer(long initialDelay) {
    int timerIntervalSeconds = config.getInt(SettingKey.VERIFIER_TIMER);
    if (timerIntervalSeconds <= 0) {
      timerIntervalSeconds = SdkTimings.getRetryInterval();
    }

    timerFuture = executor
        .scheduleAtFixedRate(createTimerTask(), initialDelay, timerIntervalSeconds,
            TimeUnit.SECONDS);
  }

  /**
   * cancel(true) interrupts a run in progress, and the field is cleared only when cancel reports
   * success.
   */
  private void cancelTimer() {
    ScheduledFuture<?> future = timerFuture;
    if (future != null && future.cancel(true)) {
      timerFuture = null;
    }
  }

  protected void stopTimer() {
    cancelTimer();
  }

  /**
   * Returns a runnable to be used for the timer task.
   */
  protected abstract Runnable createTimerTask();

  /**
   * Returns the value to be used for the log tag portion of log messages.
   */
  protected abstract String getLogTag();

  /**
   * Allow implementers to release resources upon destroy.
   */
  protected abstract void release();

  protected boolean isTimerRunning() {
    return timerFuture != null;
  }

  /**
   * Acts only on a real change. It re-applies the last requested state as a forced update, so
   * listeners hear the new effective state while requestedState and the error timer stay as they
   * are.
   */
  protected void setForceEligibility(boolean forceEligibility) {
    if (this.forceEligibility != forceEligibility) {
      this.forceEligibility = forceEligibility;
      setEligibilityState(requestedState, true);
    }
  }

  /**
   * Null results are ignored; forced results still go through setEligibilityState and reach
   * listeners via the handler.
   */
  protected final void handleResult(EligibilityResult result) {
    if (result == null) {
      return;
    }

    // If the callback is not forced, notify the primary listener.
    if (!result.forced) {
      VerifierListener currentListener = listener;
      if (currentListener != null) {
        currentListener.onResult(result);
      }
    }

    setEligibilityState(result.state, result.forced, result.errorCode);
  }

  protected final void setEligibilityState(EligibilityState state, boolean isFromForceEligibility,
      ErrorCode... errors) {

    Logger.info(logTag, "",
        "setEligibilityState=> ELIGIBILITY_STATUS: " + state + ", " + "isFromForceEligibility: "
            + isFromForceEligibility + ", " + "ErrorCode: " + Arrays.toString(errors));
    // Forced updates leave requestedState and the retry timer alone, so they cannot reset the
    // error backoff.
    if (!isFromForceEligibility) {
      requestedState = state;
      updateVerificationTimer(state, errors);
    }

    // Forcing yields ELIGIBLE only while connected; offline, the real state passes through.
    if (forceEligibility && networkState.getNetworkState(AppContext.getContext()).getStatus()
        == ConnectionStatus.CONNECTED) {
      currentState = EligibilityState.ELIGIBLE;
    } else {
      currentState = state;
    }
    Logger.info(logTag, "",
        "setEligibilityState=> going to post in handler. mCurrentState: " + currentState);
    // The notification is posted rather than called directly, so this method may run on the timer
    // thread.
    handler.post(new EligibilityNotifier(this, errors));
  }


  /**
   * Acts only while a timer is running. On VERIFICATION_ERROR, the schedule restarts after the
   * delay from Utils.computeRetryDelay, and double that delay is stored; a delay of 30 stores 60.
   * Any other state resets the stored interval to SdkTimings.getRetryCount() when it differs.
   */
  protected void updateVerificationTimer(EligibilityState state, ErrorCode... errors) {
    boolean timerRunning = isTimerRunning();
    ErrorCode errorCode = ErrorCode.NONE;
    if (timerRunning) {
      if (errors != null && errors.length > 0) {
        errorCode = errors[0];
      }
      if (state == EligibilityState.VERIFICATION_ERROR) {
        int timeInterval = Utils.computeRetryDelay(config);
        Logger.info(logTag, "", "handleTimerInterval, scheduling error timer. " + "Time Interval = "
            + timeInterval);
        restartTimerAfter(timeInterval);
        config.setInt(SettingKey.VERIFIER_ERROR_TIME_INTERVAL, timeInterval * 2);
      } else if (config.getInt(SettingKey.VERIFIER_ERROR_TIME_INTERVAL)
          != SdkTimings.getRetryCount()) {
        config.setInt(SettingKey.VERIFIER_ERROR_TIME_INTERVAL, SdkTimings.getRetryCount());
      }
    }
  }

  /**
   * A 401 stops the timer and notifies event listeners with null, and a 403 means NOT_ELIGIBLE.
   * Any other ERROR response becomes VERIFICATION_ERROR with UNKNOWN. Everything else becomes
   * VERIFICATION_ERROR with a code derived from the status, and that last branch expects
   * response.data to be a FailureReason.
   */
  protected final synchronized void handleResponse(Response<JSONObject> response) {
    if (response.code == 401) {
      stopTimer();
      eventListener.notifyListeners(null);
    } else if (response.code == 403) {
      setEligibilityState(EligibilityState.NOT_ELIGIBLE, false);
    } else if (response.type == ResponseHandler.ResponseType.ERROR) {
      setEligibilityState(EligibilityState.VERIFICATION_ERROR, false, ErrorCode.UNKNOWN);
    } else {
      setEligibilityState(EligibilityState.VERIFICATION_ERROR, false,
          Utils.toSdkError(response.code, (ResponseHandler.FailureReason) response.data));
    }
  }

  /**
   * Sets opState.errorMessage before delegating: the throwable's message for ERROR responses,
   * otherwise the result data as text. opState is only filled here; the caller reports it.
   */
  protected final synchronized void handleResponseWithMetrics(Response<JSONObject> response,
      OperatorInfoManager.OperatorState opState) {
    // track data for metrics and then handle the response
    if (response != null) {
      if (response.type == ResponseHandler.ResponseType.ERROR) {
        if (response.data != null && response.data instanceof Throwable) {
          opState.errorMessage = ((Throwable) response.data).getMessage();
        }
      } else {
        if (response.result != null) {
          opState.errorMessage = String.valueOf(response.result.data);
        }
      }
    }
    handleResponse(response);
  }

  /**
   * The manager is looked up through the injector, and reporting is skipped when none is bound.
   */
  protected final void reportToManager(EligibilityResult result) {
    EligibilityManager eligManager = Injector.get(EligibilityManager.class);
    if (eligManager != null) {
      eligManager.setVerizonDataOnEligibility(result, result.updateVerizon);
    }
  }

  /**
   * Called by the event notifier; restarts the timer with the immediacy chosen by the last
   * schedule.
   */
  @Override public void onEligibilityChanged() {
    Logger.info(logTag, "", getLogTag());
    restart(runImmediately);
  }
}
