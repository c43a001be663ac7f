/*
 * Request callback for one tracked event. It logs the outcome and, on a failure response or a
 * request error, reports the event's trigger and name to its tracker's listener with target
 * Freeway. It then defers to the base ApiRequestCallback handling. On success it logs after the
 * base handling.
 */
package com.meltario.freeway.android.analytics;

import android.app.Activity;
import android.os.Handler;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.DialogHelper;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import org.json.JSONObject;

/**
 * Callback for requests made to a server.
 */
class TrackRequest extends ApiRequestCallback<JSONObject> {
  final EventTracker tracker;
  final EventTrigger trigger;
  final String eventName;

  TrackRequest(EventTracker tracker, Handler handler, DialogHelper dh, Activity activity,
      boolean stopApp, EventTrigger trigger, String eventName) {
    super(handler, dh, activity, stopApp);
    this.tracker = tracker;
    this.trigger = trigger;
    this.eventName = eventName;
  }

  @Override
  protected void onSuccess(final int statusCode, final ParseResult<JSONObject> result) {
    super.onSuccess(statusCode, result);
    Logger.info(EventTracker.TAG, "On Success");
  }

  @Override
  protected boolean onFailure(final int statusCode, final ResponseHandler.FailureReason failureReason, final ParseResult<JSONObject> result) {
    Logger.info(EventTracker.TAG, "On Fail");
    // The listener is told before the base class picks the return value, so it hears of the
    // failure whatever that handling returns.
    tracker.listener.onEvent(trigger, eventName, EventTarget.Freeway);
    return super.onFailure(statusCode, failureReason, result);
  }

  @Override
  protected boolean onError(final int statusCode, final Exception error) {
    Logger.info(EventTracker.TAG, "onError: statusCode=" + statusCode);
    Logger.logException(error);
    tracker.listener.onEvent(trigger, eventName, EventTarget.Freeway);
    return super.onError(statusCode, error);
  }
}
