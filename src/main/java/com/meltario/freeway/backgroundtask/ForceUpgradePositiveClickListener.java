package com.meltario.freeway.backgroundtask;

import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.DialogHelper;

/**
 * Upgrade button of the force-upgrade dialog: opens the store listing of the package to upgrade,
 * then finishes the activity.
 */
class ForceUpgradePositiveClickListener implements DialogHelper.DialogClickListener {

    final ForceUpgradeActivity mActivity;
    final String upgradeApp;

    ForceUpgradePositiveClickListener(ForceUpgradeActivity activity, String upgradeApp) {
        mActivity = activity;
        this.upgradeApp = upgradeApp;
    }

    @Override
    public void onClick(View view) {
        AppUtils.openPlayStore(mActivity, upgradeApp);
        mActivity.finish();
    }
}
