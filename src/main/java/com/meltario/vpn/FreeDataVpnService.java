/*
 * Runs the VPN as an Android VpnService that publishes itself through a static instance and hands
 * its work to a VpnController as events. The controller is created in onCreate only when VpnBase
 * reports it is initialized; otherwise the service stops itself. A caller registers a one-shot
 * EventCallback with setServiceListener before starting the service, and the next onStartCommand
 * fires it, clears it and asks the controller to open the connection. Destruction and revocation
 * both send RELEASE and clear the static instance.
 */
package com.meltario.vpn;

import android.content.Intent;
import android.net.VpnService;

import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.eligibility.EventCallback;
import com.meltario.vpn.eligibility.VpnData;

import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;

public class FreeDataVpnService extends VpnService {
    /**
     * Set by the constructor and cleared in onDestroy and onRevoke, so getInstance returns null
     * after either callback.
     */
    private static FreeDataVpnService instance = null;
    private static EventCallback serviceListener = null;
    private VpnController controller;
    private static final String TAG = LogFormatter.formatMessage(LogModule.VPN_LIB, "FreeDataVpnService");

    public FreeDataVpnService() {
        instance = this;
    }

    public static FreeDataVpnService getInstance() {
        return instance;
    }

    public VpnController getController() {
        return this.controller;
    }

    public void initVpnConnection() {
        try {

            // A fresh VpnService.Builder is wrapped for each attempt, and any exception is
            // reported to the main thread as connection_failed instead of reaching the caller.
            this.controller.sendMessage(VpnEvent.INIT_VPN_CONNECTION, new VpnInterface(this, new Builder()));
        } catch (Exception e) {
            e.printStackTrace();
            MainThreadHandler.postEmptyMessage(Messages.connection_failed);
        }
    }

    private void releaseVpn() {
        if (this.controller != null) {
            this.controller.sendMessage(VpnEvent.RELEASE, null);
        }
    }

    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "oncreate");
        if (VpnBase.isInitialized()) {
            this.controller = new VpnController();
        } else {
            Logger.info(TAG, "juice is not installed so calling stop");
            stopSelf();
        }
    }

    public synchronized void onDestroy() {
        Logger.info(TAG, "onDestroy");
        releaseVpn();
        instance = null;
    }

    public synchronized void onRevoke() {
        MainThreadHandler.postEmptyMessage(Messages.revoked);
        releaseVpn();
        stopSelf();
        instance = null;
    }

    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand called.");
        if (VpnBase.isInitialized()) {
            this.controller.setTunnelFlags(VpnData.isAutoConnect(), VpnData.isDnsEnabled());
            Logger.info(TAG, "onStartCommand -> Service Listener = " + (serviceListener == null ? "NULL" : serviceListener.getClass().getName()));
            if (serviceListener != null) {
				serviceListener.onEvent();
                serviceListener = null;
                initVpnConnection();
            }
        } else {
            Logger.info(TAG, "onStartCommand -> juice is not installed");
        }
        // 2 is Service.START_NOT_STICKY, so the system does not recreate the service on its own
        // after killing it.
        return 2;
    }

    public static void setServiceListener(EventCallback listener) {
        serviceListener = listener;
    }
}
