/*
 * Runs when a network request's timeout ends: unless the callback's timedOut flag is true, it
 * releases the network through the callback's outer switcher and then reports failure with
 * notifyResult(false).
 */
package com.meltario.freewaysdk.android.base;

import com.meltario.freewaysdk.android.utils.Logger;

class TimeoutTask implements Runnable {
    final NetworkSwitcher.NetworkRequestCallback state;

    TimeoutTask(NetworkSwitcher.NetworkRequestCallback state) {
        this.state = state;
    }

    @Override
    public void run() {
        Logger.info(this.state.TAG, "", "addTimeoutListener:: run.  mIsTimeoutCancelled = " + this.state.timedOut);
        if (!this.state.timedOut) {
            this.state.outer.releaseNetwork();
            this.state.notifyResult(false);
        }
    }
}
