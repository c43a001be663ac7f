package com.meltario.freeway.android;

import com.meltario.freeway.android.common.RootDetector;

/**
 * Started once by AbuseTracker.verifyAuthToken while an auth token is stored: reports a
 * parallel-space install or a rooted device to the server. Nothing is posted when neither holds.
 */
class AuthRefreshTask implements Runnable {
    final AbuseTracker owner;

    AuthRefreshTask(AbuseTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean parallelSpace = AppUtils.isRunningInParallelSpace();
        boolean rooted = RootDetector.isDeviceRooted();
        if (parallelSpace || rooted) {
            owner.reportParallelSpaceOrRoot(parallelSpace, rooted);
        }
    }
}
