/*
 * Dialog button handler that dismisses the launcher dialog with id 503 and then runs the
 * launcher's build expiry check, in that order.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.DialogHelper;

class LauncherNextClickListener implements DialogHelper.DialogClickListener {
    final FreewayLauncherActivity activity;

    LauncherNextClickListener(FreewayLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.dialogManager.dismissDialog(503);
        this.activity.checkBuildExpiry();
    }
}
