/*
 * Runs one public IP fetch, then clears the in-progress flag so the next fetch may start.
 */
package com.meltario.freewaysdk.android.utils;

final class PublicIpRefresher implements Runnable {
    @Override
    public void run() {
        PublicIpHelper.fetchPublicIp();
        PublicIpHelper.fetchInProgress = false;
    }
}
