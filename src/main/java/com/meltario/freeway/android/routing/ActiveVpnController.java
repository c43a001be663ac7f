package com.meltario.freeway.android.routing;

import android.content.Context;

import com.meltario.vpn.api.VpnBase;

/**
 * Implementation of {@link VpnController} that drives the VPN tunnel.
 */
class ActiveVpnController extends VpnController {
    @Override
    public void init(Context ctx) {
        // A null context only skips UID collection; refresh does not depend on it.
        if (ctx != null){
            new UidCollector(this, ctx).start();
        }
    }

    @Override
    public boolean isEnabled() {
        return state.isWeatherSupported();
    }

    @Override
    public void refresh() {
        final boolean current = state.isWeatherSupported();
        final boolean active = catalogManager.isDataPassRewardActive();
        final boolean rewardPending = catalogManager.isRewardDataPassPending();
        // Disconnect the tunnel whenever the supported state changes.
        if (current != lastConnected) {
            // Stored before disconnecting, so the same change triggers only one disconnect.
            lastConnected = current;
            VpnBase.disconnectVpn();
        }

        // Disconnect the tunnel whenever the pending reward state changes.
        if (rewardPending != lastTunnelActive) {
            // lastTunnelActive starts false, so a reward already pending at the first refresh
            // still causes one disconnect.
            lastTunnelActive = rewardPending;
            VpnBase.disconnectVpn();
        }

        // The tunnel stays configured while either flag holds; e.g. not supported but reward
        // pending gives true.
        VpnBase.setProxyEnabled(current || rewardPending);
        VpnBase.setDataPassInactive(!active);
        sdkManager.refreshSession();
    }
}
