package com.meltario.freewaysdk.android;

import java.util.Map;

/**
 * Interface used to pass events on to a receiver.
 */
public interface EventSink {

    /**
     * Sends the event with the given parameters.
     * @param parameters Parameters associated with given event.
     * @param event The event to send.
     */
    void sendEvent(Map<String, Object> parameters, String event);
}
