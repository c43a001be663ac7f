/*
 * Stand-in for the outside VPN reconnect launcher that VpnController.autoReconnect creates (a library
 * not in the first commit). It only takes the context, which is all the app's code passes it.
 */
package app.launcher.vpn.impl;

import android.content.Context;

public class ReconnectLauncher {
    private final Context context;

    public ReconnectLauncher(Context context) {
        this.context = context;
    }
}
