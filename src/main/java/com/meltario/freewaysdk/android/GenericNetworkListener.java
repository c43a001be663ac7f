/*
 * Relays network changes for the generic verification path onto the manager's handler, together
 * with the request captured at construction.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.base.NetworkListener;
import com.meltario.freewaysdk.android.base.NetworkType;

class GenericNetworkListener implements NetworkListener {
    final EligibilityManager manager;
    final EligibilityManager.VerifierRequest state;

    GenericNetworkListener(EligibilityManager manager, EligibilityManager.VerifierRequest state) {
        this.manager = manager;
        this.state = state;
    }

    @Override
    public void onNetworkChanged(NetworkType network, boolean added) {
        // Each change is wrapped in a new task and queued on the handler rather than handled on
        // the caller's thread.
        this.manager.handler.post(new GenericNetworkUpdateTask(this, network, added));
    }
}
