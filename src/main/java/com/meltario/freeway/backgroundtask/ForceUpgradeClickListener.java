package com.meltario.freeway.backgroundtask;

import android.view.View;

import com.meltario.freeway.android.DialogHelper;

class ForceUpgradeClickListener implements DialogHelper.DialogClickListener {
	
	final ForceUpgradeActivity mActivity;
	
    ForceUpgradeClickListener(ForceUpgradeActivity activity) {
        mActivity = activity;
    }

	@Override
	public void onClick(View view) {
        // Any click on the upgrade dialog just finishes the activity.
        mActivity.finish();
	}

}
