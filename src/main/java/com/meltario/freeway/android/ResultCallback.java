/*
 * Callback contract with a completion flag and a typed event that carries two strings.
 */
package com.meltario.freeway.android;

public interface ResultCallback {
    void onComplete(boolean isSuccess);

    void onEvent(int type, String data, String object);
}
