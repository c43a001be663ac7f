/*
 * Forwards network changes for the Verizon flow to the manager's handler, with the token data and
 * request fixed when the listener was created.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.base.NetworkListener;
import com.meltario.freewaysdk.android.base.NetworkType;

class VerizonNetworkListener implements NetworkListener {
    final EligibilityManager manager;
    final EligibilityManager.AccessTokenData type;
    final EligibilityManager.VerifierRequest state;

    VerizonNetworkListener(EligibilityManager manager, EligibilityManager.AccessTokenData type, EligibilityManager.VerifierRequest state) {
        this.manager = manager;
        this.type = type;
        this.state = state;
    }

    @Override
    public void onNetworkChanged(NetworkType network, boolean added) {
        // Queuing on the handler keeps each update on its thread and in arrival order, not on the
        // thread that delivered the change.
        this.manager.handler.post(new VerizonNetworkUpdateTask(this, network, added));
    }
}
