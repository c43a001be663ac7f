/*
 * Runnable that sets the fragment's versionTapCount back to 0 and resetPending to false, so the
 * next tap sequence starts from zero.
 */
package com.meltario.freeway.android.ui.settings;

class ResetStateRunnable implements Runnable {

        final BaseSettingsFragment fragment;

        ResetStateRunnable(BaseSettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.versionTapCount = 0;
            fragment.resetPending = false;
        }

}
