/*
 * Calls the tracker's retryAll only when ConnectivityUtil reports a connection; when offline, a
 * run does nothing.
 */
package com.meltario.freeway.android;

import app.core.util.ConnectivityUtil;

class RunnableTask implements Runnable {
    final SponsorRewardCompletionTracker owner;

    RunnableTask(SponsorRewardCompletionTracker tracker) {
        owner = tracker;
    }

    @Override
    public void run() {
        if (ConnectivityUtil.isConnected()) {
            owner.retryAll();
        }
    }
}
