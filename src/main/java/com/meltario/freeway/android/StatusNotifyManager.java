/*
 * Relays VPN state changes to java.util.Observable observers through one shared instance.
 * registerListener passes that instance to VpnBase.dispatchEvent, and each later onStateChanged
 * call marks the observable changed and pushes the new VpnState to its observers.
 */
package com.meltario.freeway.android;

import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;
import com.meltario.vpn.api.VpnStateListener;

import java.util.Observable;

public class StatusNotifyManager extends Observable implements VpnStateListener {

    private static final String TAG = LogFormatter.formatMessage(
            LogFormatter.LogModule.SPON_LIB, "StatusNotifyManager"
    );

    private static StatusNotifyManager instance;


    private StatusNotifyManager() {}

    /**
     * The instance is built on the first call and returned again on every later call.
     */
    public static StatusNotifyManager getInstance() {
        if (instance == null) {
            instance = new StatusNotifyManager();
        }
        return instance;
    }

    public void registerListener() {
        Logger.info(TAG, "registerListener for VpnConnection state in StatusNotifyManager class");
        VpnBase.dispatchEvent(this);
    }


    @Override
    public void onStateChanged(VpnState vpnState) {
        Logger.info(TAG, "StatusNotifyManager onVpnStateChanged is called.");
        if (vpnState == VpnState.CONNECTED) {
        }

        // setChanged has to come first, because notifyObservers calls no observer unless the
        // observable has been marked changed.
        setChanged();
        notifyObservers(vpnState);

    }

}
