/*
 * Starts one earned-bytes upload when message 900 arrives, setting uploadInProgress first so
 * repeats are ignored; returning false lets the Handler handle the message too.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.os.Message;

class DelayedInitCallback implements Handler.Callback {
    final CounterEarningUploader owner;

    DelayedInitCallback(CounterEarningUploader h) {
        owner = h;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 900 && !owner.uploadInProgress) {
            owner.uploadInProgress = true;
            owner.uploadEarnedBytes();
        }
        return false;
    }
}
