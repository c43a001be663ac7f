/*
 * Handles the OK button of the VPN confirmation dialog. It clears the owner's shouldDismissOnPause
 * so the coming pause keeps the activity alive, starts the permission intent for a result, sets
 * the continue flag and dismisses the dialog.
 */
package com.meltario.freeway.android.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meltario.freeway.android.AppUtils;

class OkClickListener implements View.OnClickListener{
    final Activity activity;
    final Intent intent;
    final int requestCode;

    final DummyActivity owner;

    OkClickListener(DummyActivity owner, Activity activity, Intent mIntent, int requestCode){
        this.owner  = owner;
        this.activity = activity;
        this.intent = mIntent;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View view) {
        owner.shouldDismissOnPause = false;
        activity.startActivityForResult(intent,requestCode);
        AppUtils.AppFlag.IS_SYSTEM_DIALOG_CONTINUE.setFlagValue(true);
        owner.dialog.dismiss();
    }
}
