/*
 * Resolves a package key on a background thread, either the given one or the current foreground
 * package, and applies the matching entry from the owning RewardTracker's rewards JSON.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import org.json.JSONObject;

class ConfigLoadThread extends Thread {

    final RewardTracker owner;

    final String key;

    final boolean useCurrent;
    ConfigLoadThread(RewardTracker rewardTracker, String keyData, boolean currentApplication) {
        owner = rewardTracker;
        key = keyData;
        useCurrent = currentApplication;
    }

    @Override
    public void run() {
        String key = this.key;
        if (useCurrent) {
            key = AppUtils.getForegroundPackage(owner.context);
        }
        if (!TextUtils.isEmpty(key)) {
            String rewardKey = owner.buildRewardKey(key);
            if (!TextUtils.isEmpty(rewardKey)) {
                JSONObject reward = owner.rewards.optJSONObject(rewardKey);
                // The package is switched before the reward is processed, and its result is passed
                // on; with no entry, the usage time and overclock flag are reset instead.
                boolean overrideInProgress = owner.changeCurrentPackage(key);
                if (reward != null) {
                    owner.processReward(reward, overrideInProgress);
                } else {
                    owner.lastUsedTimeMillis = 0;
                    owner.overclockReported = false;
                }
            }
            // Recorded even when no reward key could be built; an empty key leaves the tracker
            // untouched.
            owner.currentPackageName = key;
        }
    }
}
