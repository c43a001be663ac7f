/*
 * For a message whose what is 900, calls the activity's onRequestFinished with 200; other messages
 * do nothing here.
 */
package com.meltario.freeway.android.ui;

import android.os.Handler;
import android.os.Message;

class RequestAnAppMessageCallback implements Handler.Callback {
    final RequestAnAppActivity activity;

    RequestAnAppMessageCallback(RequestAnAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        boolean result = false;
        if (what == 900) {
            activity.onRequestFinished(200);
        }
        // Always false, so the Handler's own handleMessage still runs afterwards for every
        // message.
        return result;
    }
}
