/*
 * Runs on the manager's handler after a network change and restarts ATT verification. It marks
 * wwanPending first on every run. If the capability was not added, it verifies at once with the
 * request unchanged; if WWAN was added, it first records whether a connection is up. Any other
 * added network ends after logging.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.base.NetworkType;
import com.meltario.freewaysdk.android.base.SdkConstants;
import app.core.util.ConnectivityUtil;
import com.meltario.freewaysdk.android.utils.Logger;

class AttNetworkUpdateTask implements Runnable {
    final AttNetworkListener owner;
    final NetworkType network;
    final boolean added;

    AttNetworkUpdateTask(AttNetworkListener attNetworkListener, NetworkType network, boolean added) {
        this.owner = attNetworkListener;
        this.network = network;
        this.added = added;
    }

    @Override
    public void run() {
        // The flag stays set until OperatorUpdateTask reports it with the operator id and clears
        // it.
        this.owner.manager.wwanPending = true;
        Logger.info(SdkConstants.eligibilityFlowTag, "", "ATT:: onActiveNetworkUpdate -> activeNetwork: " + this.network + ", isNetworkCapabilitySuccessfullyAdded = " + this.added);
        if (!this.added) {
            this.owner.manager.runAttVerification(this.owner.type, this.owner.state);
        } else if (this.network == NetworkType.WWAN) {
            boolean result = ConnectivityUtil.isConnected();
            Logger.info(SdkConstants.eligibilityFlowTag, "", "ATT:: isActiveConnectionAvailable: " + result);
            // With no active connection, the switched network is released before verification goes
            // on.
            if (!result) {
                this.owner.manager.networkSwitcher.releaseNetwork();
            }

            // This is the listener's own request object, so the flag written here also persists
            // for later runs that share it.
            EligibilityManager.VerifierRequest state = this.owner.state;
            state.activeConnectionAvailable = result;
            this.owner.manager.runAttVerification(this.owner.type, state);
        }

    }
}
