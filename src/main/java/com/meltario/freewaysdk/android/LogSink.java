/*
 * Receiver for single text messages, such as an eligibility response's mode.
 */
package com.meltario.freewaysdk.android;

public interface LogSink {
    void log(String message);
}
