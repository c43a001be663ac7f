/*
 * Relays network changes for the ATT verification path onto the manager's handler. It carries the
 * token data and request captured at construction, so the posted task can resume verification with
 * them.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.base.NetworkListener;
import com.meltario.freewaysdk.android.base.NetworkType;

class AttNetworkListener implements NetworkListener {
    final EligibilityManager manager;
    final EligibilityManager.AccessTokenData type;
    final EligibilityManager.VerifierRequest state;

    AttNetworkListener(EligibilityManager manager, EligibilityManager.AccessTokenData type, EligibilityManager.VerifierRequest state) {
        this.manager = manager;
        this.type = type;
        this.state = state;
    }

    @Override
    public void onNetworkChanged(NetworkType network, boolean added) {
        // Each change becomes a fresh task on the handler's thread, so the update does not run on
        // the thread that invoked the callback.
        this.manager.handler.post(new AttNetworkUpdateTask(this, network, added));
    }
}
