/*
 * Calls retryAll on OfferCompletionTracker only when ConnectivityUtil reports a connection; runs
 * made while offline do nothing.
 */
package com.meltario.freeway.android;

import app.core.util.ConnectivityUtil;

class RefreshTask implements Runnable {
    final OfferCompletionTracker    owner;

    RefreshTask(OfferCompletionTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (ConnectivityUtil.isConnected()) {
            owner.retryAll();
        }
    }
}
