package com.meltario.freeway.backgroundtask;

import app.core.util.Logger;

import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.TaskCallback;

import java.util.concurrent.Future;

class SdkInitListener implements TaskCallback {

    /**
     * the target service
     */
    final FreewayManageTimerService mService;

    /**
     * constructor
     * @param service the target service
     */
    SdkInitListener(FreewayManageTimerService service) {
        mService = service;
    }

    @Override
    public void onResult(ErrorCode errorCode) {
        // Only failure is handled here, and only by logging; a successful init does nothing in
        // this callback.
        if (!mService.sdkManager.isSdkInitialized()) {
            Logger.info(FreewayManageTimerService.TAG, "sdk initialization failed so not initializing app components");
        }
    }

    @Override
    public void onFutureSet(Future<?> task) {
        // DO nothing
    }
}
