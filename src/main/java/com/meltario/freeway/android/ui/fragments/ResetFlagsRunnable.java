package com.meltario.freeway.android.ui.fragments;

/**
 * Resets the second debug tap counter and its pending flag.
 */
class ResetFlagsRunnable implements Runnable {

    /** Reference to the owning LauncherFragment2. */
    final LauncherFragment2 settings;

    /**
     * Constructs a ResetFlagsRunnable for the given settings fragment.
     *
     * @param settings the owning LauncherFragment2
     */
    ResetFlagsRunnable(LauncherFragment2 settings) {
        this.settings = settings;
    }

    /**
     * Ends the second tap sequence. The count goes back to 0 and pending is cleared, so the next
     * tap starts over.
     */
    @Override
    public void run() {
        settings.debugTapCountB = 0;
        settings.debugTapPendingB = false;
    }
}
