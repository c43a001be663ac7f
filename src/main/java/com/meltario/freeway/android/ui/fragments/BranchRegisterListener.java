/*
 * Reacts to BranchCreditManager's availability check by recording on the fragment's account that
 * the register event was sent, then handing the tracker an identity built from the stored country
 * name. The fragment and the tracker are given at construction and are only read afterwards.
 */
package com.meltario.freeway.android.ui.fragments;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.TextFormatter;

import app.core.util.Logger;

class BranchRegisterListener implements BranchCreditManager.AvailabilityListener {
    final UserInfoFragment fragment;
    final BranchCreditManager branchTracker;

    BranchRegisterListener(UserInfoFragment fragment, BranchCreditManager branchTracker) {
        this.fragment = fragment;
        this.branchTracker = branchTracker;
    }

    @Override
    public void onAvailabilityChecked(boolean canTrack) {
        // When tracking is unavailable, or isRunningInParallelSpace is true, neither the flag nor
        // the identity is touched.
        if (canTrack && !AppUtils.isRunningInParallelSpace()) {
            fragment.account.setBoolean(PreferenceHelper.PrefKey.BRANCH_REGISTER_EVENT_SENT, true, true);
            // For a stored country name of Kenya, upper-cased by TextFormatter, the identity
            // becomes FREEWAY_REGISRATION_KENYA.
            String registrationIdentity = "FREEWAY_REGISRATION_" +
                    TextFormatter.format(fragment.account.getStringValue(PreferenceHelper.PrefKey.COUNTRY_NAME, true),
                            TextFormatter.CaseType.UPPER_CASE);
            Logger.info(UserInfoFragment.analyticsTag, "sending register event to branch: " +
                    registrationIdentity);
            branchTracker.setIdentity(registrationIdentity);
        }
    }
}
