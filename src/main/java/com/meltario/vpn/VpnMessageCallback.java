/*
 * Runs the vpn controller's queued events and acts on its shared fields: connection state, tunnel
 * config, interface and authenticated flag. Connect and init events behave differently depending
 * on whether polling is enabled. Timeout, disconnect and release stop the tunnel or free its
 * resources, and release also shuts down the handler's looper.
 */
package com.meltario.vpn;

import android.os.Handler;
import android.os.Message;

import app.core.util.Logger;
import com.meltario.vpn.api.InitializationStateManager;
import com.meltario.vpn.api.VpnState;
import com.meltario.vpn.eligibility.VpnData;

import java.io.IOException;

/**
 * Handles VPN events for the controller. msg.what indexes VpnController.actionValues, and returning
 * false lets the handler process the message as well.
 */
class VpnMessageCallback implements Handler.Callback {

    final VpnController controller;

    VpnMessageCallback(VpnController vpnController) {
        this.controller = vpnController;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what must be a valid index into actionValues, or the lookup throws.
        switch (VpnController.actionValues[msg.what]) {
            case CONNECT_VPN_CONFIG:
                // Removes queued messages whose what equals this event's ordinal, so later
                // duplicates of the connect request are dropped.
                controller.handler.removeMessages(VpnEvent.CONNECT_VPN_CONFIG.ordinal());
                // With polling enabled the config is ignored; otherwise old resources are released
                // before the new config connects.
                if (!VpnData.isPollingEnabled()) {
                    Logger.info(VpnController.TAG, "Executing msg: Connect vpn Config");
                    controller.authenticated = false;
                    controller.tunnelConfig = (ConnectionParams) msg.obj;
                    controller.releaseResources(false);
                    controller.connectTunnel(false);
                }
                break;
            case INIT_VPN_CONNECTION:
                Logger.info(VpnController.TAG, "INIT_VPN_CONNECTION");
                controller.connectionState.set(VpnState.CONNECTING, VpnState.CONNECTING);
                controller.vpnInterface = (VpnInterface) msg.obj;
                // Only in polling mode is the tun set up here and the state made CONNECTED;
                // otherwise it stays CONNECTING.
                if (VpnData.isPollingEnabled()) {
                    InitializationStateManager.setInitState(InitializationStateManager.InitState.INITIALIZED);
                    try {
                        controller.vpnInterface.configureTun(null, null);
                        controller.connectionState.set(VpnState.CONNECTED, VpnState.CONNECTED);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On failure the state falls back to IDLE and the tunnel is never
                        // attached.
                        controller.connectionState.set(VpnState.IDLE, VpnState.IDLE);
                        break;
                    }
                    controller.wrappedTunnel.attach(controller.vpnInterface, controller);
                    controller.onVpnConnected();
                }
                break;
            case TIMEOUT:
                // Posts the auth timeout to the main thread, then moves the state through
                // DISCONNECTING to IDLE around the release.
                MainThreadHandler.postEmptyMessage(Messages.auth_timeout);
                controller.connectionState.set(VpnState.DISCONNECTING, VpnState.DISCONNECTING);
                controller.releaseResources(false);
                controller.connectionState.set(VpnState.IDLE, VpnState.IDLE);
                break;
            case DISCONNECT_VPN:
                Logger.info(VpnController.TAG, "Executing msg: Disconnecting Vpn");
                controller.stopTunnel();
                // msg.obj must hold a Boolean; a null would fail on unboxing.
                controller.autoReconnect((Boolean) msg.obj);
                break;
            case AUTH_RECEIVED:
                Logger.info(VpnController.TAG, "Executing msg: Auth Received");
                // The state becomes CONNECTED and the listener is told only when the authenticator
                // accepts the string; the authenticated flag is then reset.
                if (controller.authenticator.handleInterfaceReady((String) msg.obj, controller.authenticated)) {
                    controller.connectionState.set(VpnState.CONNECTED, VpnState.CONNECTED);
                    if (VpnController.tunnelListener != null)
                        VpnController.tunnelListener.onResult(true);
                    controller.authenticated = false;
                }
                break;
            case RELEASE:
                Logger.info(VpnController.TAG, "Executing msg: release");
                controller.stopTunnel();
                // Clears every pending message before quitting the looper, so no queued event runs
                // after release.
                controller.handler.removeCallbacksAndMessages(null);
                controller.handler.getLooper().quit();
                break;
            case TRIP_VPN_CONNECTION:
                Logger.warn(VpnController.TAG, "Tripping vpn connection.[This should happen only while dev testing]");

                // Disconnects only when connected, but the next trip check is scheduled either
                // way.
                if (controller.isConnected())
                    controller.disconnect((Boolean) msg.obj);

                controller.scheduleTripCheck();
                break;
            default:
                break;
        }

        return false;
    }
}
