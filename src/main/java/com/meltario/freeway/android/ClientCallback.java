package com.meltario.freeway.android;

import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.TaskCallback;

import java.util.concurrent.Future;

/**
 * Hears the SDK initialization that SessionManager2 started. Success goes on through its
 * sponsorship listener and the authenticate request; a failure reaches the init listener here.
 */
class ClientCallback implements TaskCallback {

    final SessionManager2 owner;

    ClientCallback(SessionManager2 owner) {
        this.owner = owner;
    }

    @Override
    public void onFutureSet(Future<?> future) {
    }

    @Override
    public void onResult(ErrorCode errorCode) {
        SessionManager2.InitListener listener = owner.listener;
        if (errorCode != ErrorCode.NONE && listener != null) {
            listener.onInitFailed();
        }
    }
}
