/*
 * Sends the vpn session state to the web api, but only while reporting is enabled, a local address
 * is set and the state differs from the last one sent.
 */
package com.meltario.vpn;

import app.core.util.LogFormatter;
import com.meltario.vpn.eligibility.VpnData;
import com.meltario.vpn.webapi.WebApiClient;

class SessionReporter {

    static String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "VPNSession");

    private static boolean enabled = false;
    /**
     * Starts false, so a first report of false sends nothing.
     */
    private static boolean lastReported;

    /**
     * Reports are sent only while enabled: from the moment the vpn is connected until its
     * resources are released.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void report(boolean connected) {
        if (!enabled)
            return;

        if (lastReported != connected && VpnData.localAddress != null) {
            try {
                WebApiClient.setSessionState(new SessionStateCallback(null), connected);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Also updated after an InterruptedException, so that state is not sent again.
            lastReported = connected;
        }
    }

}
