/*
 * Holds one network change as a Runnable so the notification can be posted and run later; run
 * passes the stored listener, network type and connected flag to the notifier's notifyListener.
 */
package com.meltario.freewaysdk.android.base;

class NetworkChangeTask implements Runnable {
    final NetworkSwitcher notifier;
    final NetworkListener listener;
    final NetworkType networkType;
    final boolean connected;

    NetworkChangeTask(NetworkSwitcher notifier, NetworkListener listener, NetworkType networkType, boolean connected) {
        this.notifier = notifier;
        this.listener = listener;
        this.networkType = networkType;
        this.connected = connected;
    }

    @Override
    public void run() {
        notifier.notifyListener(listener, networkType, connected);
    }
}
