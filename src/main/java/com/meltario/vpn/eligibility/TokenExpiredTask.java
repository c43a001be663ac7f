/*
 * Main-thread job posted by VpnData.notifyTokenExpired: it disconnects the VPN, then runs the
 * expiry listener if one is still set when it runs.
 */
package com.meltario.vpn.eligibility;

import com.meltario.vpn.api.VpnBase;

import app.core.util.Logger;

final class TokenExpiredTask
    implements Runnable
{
    @Override
    public void run()
    {
        Logger.info(VpnData.TAG, "------------tOKEN EXPIRED-------------");
        VpnBase.disconnectVpn();
        if (VpnData.expiryListener != null)
            VpnData.expiryListener.execute();
    }
}
