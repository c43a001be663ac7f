/*
 * Holds a message and a launcher, so the message can be posted as a Runnable and shown later
 * through openRoamfreeMessage.
 */
package com.meltario.freeway.android.ui;

/**
 * Shows a launcher message on the launcher activity
 */
class LauncherMessageTask implements Runnable {

    final String message;
    final FreewayLauncherActivity launcher;

    LauncherMessageTask(FreewayLauncherActivity launcher, String message) {
        this.launcher = launcher;
        this.message = message;
    }

    @Override
    public void run() {
        launcher.openRoamfreeMessage(message);
    }
}
