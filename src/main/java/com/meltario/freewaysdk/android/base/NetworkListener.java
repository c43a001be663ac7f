package com.meltario.freewaysdk.android.base;

/**
 * The listener will get notification of changes in the state of network.
 */
public interface NetworkListener
{
    /**
     * Notification of network change
     * @param type The network type indicates the new network.
     */
    void onNetworkChanged(NetworkType type, boolean fallback);
};
