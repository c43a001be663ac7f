/*
 * Posts a JSON analytics payload to the Freeway log endpoint through WebApiClient, building the
 * request configuration from the stored preferences. A TrackRequest callback handles the outcome
 * and tells the listener when sending fails. If posting is interrupted, the listener is told the
 * same way directly, so a listener must be set before track is called.
 */
package com.meltario.freeway.android.analytics;

import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.endpoints.WebApiClient;
import app.core.util.LogFormatter;

class EventTracker extends EventDispatcher {
    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "FreewayEventTracker");

    public EventTracker(final PreferenceHelper sink) {
        super(sink);
    }

    public void track(final String jsonPostData, EventTrigger trigger, String eventName) {
        try {
            // The callback gets no handler, and gets the current activity and its dialog manager
            // only when an activity exists.
            TrackRequest callback = new TrackRequest(
                    this,
                    null,
                    BaseFreewayApplication2.currentActivity == null ? null : BaseFreewayApplication2.currentActivity.dialogManager,
                    BaseFreewayApplication2.currentActivity,
                    true, trigger, eventName);
            WebApiClient.postLogEvent(callback, jsonPostData, new WebApiClient.RequestConfig(sink, false, false), true);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            // Report the event as not sent
            listener.onEvent(trigger, eventName, EventTarget.Freeway);
        }
    }
}
