package com.meltario.freeway.android;

import com.meltario.freeway.android.ui.BaseActivity;

/**
 * Helper class to perform UI resume operations. Calls forceResume for the currently visible Activity to handle the UI changes
 */
class UiRefreshTask implements Runnable {

    final AppseeManager owner;
    UiRefreshTask(AppseeManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // No visible activity means this is null, and then the run does nothing.
        BaseActivity activity = BaseFreewayApplication2.currentActivity;

        if(activity != null) {
            activity.forceResume();
        }
    }
}
