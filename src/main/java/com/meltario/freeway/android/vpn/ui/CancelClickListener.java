/*
 * Handles the Cancel button of the VPN confirmation dialog by setting the cancel flag, notifying
 * the cancel listener, dismissing the dialog and finishing the activity.
 */
package com.meltario.freeway.android.vpn.ui;

import android.view.View;

import com.meltario.freeway.android.AppUtils;

class CancelClickListener implements View.OnClickListener{
    final DummyActivity activity;

    CancelClickListener(DummyActivity mActivity){
        this.activity = mActivity;
    }

    @Override
    public void onClick(View view) {
        AppUtils.AppFlag.IS_VPN_CONFIRMATION_DIALOG_CANCEL_OPTION_SELECTED.setFlagValue(true);
        activity.afterResume();
        activity.dialog.dismiss();
        activity.completeAndFinish();
    }
}
