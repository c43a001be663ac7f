package com.meltario.freeway.android.ui.fragments;

/**
 * Resets the first debug tap counter and its pending flag.
 */
class ClearFlagsRunnable implements Runnable {

    /** Reference to the owning LauncherFragment2. */
    final LauncherFragment2 settings;

    /**
     * Constructs a ClearFlagsRunnable for the given settings fragment.
     *
     * @param settings the owning LauncherFragment2
     */
    ClearFlagsRunnable(LauncherFragment2 settings) {
        this.settings = settings;
    }

    /**
     * Ends the first tap sequence. The count goes back to 0 and pending is cleared, so the next
     * tap starts over.
     */
    @Override
    public void run() {
        settings.debugTapCountA = 0;
        settings.debugTapPendingA = false;
    }
}
