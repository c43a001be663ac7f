/*
 * Starts a thread that only calls AppUtils.initPermissionState(); the application reference is
 * stored but not read here.
 */
package com.meltario.freeway.android;

class AppInitThread extends Thread {

    final BaseFreewayApplication application;

    AppInitThread(BaseFreewayApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        AppUtils.initPermissionState();
    }
}
