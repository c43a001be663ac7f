package com.meltario.freeway.android.analytics;

import com.meltario.freeway.android.PreferenceHelper;

/**
 * Base class for event trackers; holds the preferences used for requests
 * and the listener notified about events.
 * */
public class EventDispatcher {
    /**
     * EventTracker and TrackRequest pass the event name as the second argument.
     */
    public interface EventListener {
        void onEvent(final EventTrigger trigger, String freewayId, final EventTarget target);
    }

    /**
     * Null until setListener is called, and subclasses invoke it without a null check.
     */
    protected EventListener listener;
    protected PreferenceHelper sink;
    public EventDispatcher(final PreferenceHelper sink) {
        this.sink = sink;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }
}
