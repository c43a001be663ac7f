/*
 * Delivers one activation response to every listener registered on an MpccActivationHandler. It
 * snapshots the owner's listener list under the shared static lock, then calls each non-null
 * listener outside that lock.
 */
package com.meltario.freeway.android;

import app.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

class ActivationResultNotifier implements Runnable {
    final MpccActivationHandler owner;
    final MpccActivationHandler.MpccResponse result;

    ActivationResultNotifier(MpccActivationHandler owner, MpccActivationHandler.MpccResponse result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        List<MpccActivationHandler.MpccActivationListener> listeners;
        // Do a copy and invoke listeners outside of the lock.
        synchronized (MpccActivationHandler.lock) {
            // With the snapshot, listeners can register or unregister from inside onResult without
            // a ConcurrentModificationException, and the lock stays free while the callbacks run.
            listeners = new ArrayList<>(owner.listeners);
        }
        Logger.info("MpccActivationHandler", "postResponseResultOnUiThread=> mpccActivationListenerList size : " + listeners.size());
        for (MpccActivationHandler.MpccActivationListener listener : listeners) {
            if(listener!=null) {
                listener.onResult(result);
            }
        }
    }
}
