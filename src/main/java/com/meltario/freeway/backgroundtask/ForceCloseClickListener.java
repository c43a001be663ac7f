package com.meltario.freeway.backgroundtask;

import android.view.View;

class ForceCloseClickListener implements View.OnClickListener {

	/**
	 * the target activity
	 */
    final ForceCloseDialogActivity mActivity;
    
    /**
     * constructor
     * @param activity the target activity
     */
    ForceCloseClickListener(ForceCloseDialogActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any click, whichever view was tapped, simply closes the force-close dialog activity.
        mActivity.finish();
    }
}
