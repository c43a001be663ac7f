package com.meltario.freeway.android.ui;

/**
 * Starts a task to handle timers on the main UI
 */
class LauncherStartTask implements Runnable {

    final FreewayLauncherActivity launcher;

    LauncherStartTask(FreewayLauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        // Marks the timer ready before posting the check to the launcher's handler thread.
        launcher.splashTimerInvoked.set(true);
        launcher.mHandler.post(new LauncherTimerTask(this));
    }
}
