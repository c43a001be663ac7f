/*
 * Callback contract that receives the Future of a submitted task and later its ErrorCode result.
 */
package com.meltario.freewaysdk.android;

import java.util.concurrent.Future;

public interface TaskCallback {
    void onFutureSet(Future<?> future);

    void onResult(ErrorCode errorCode);
}
