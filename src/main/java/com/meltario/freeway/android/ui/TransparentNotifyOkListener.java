/*
 * OK handler for the notify screen: it raises the notification-dialog OK flag, finishes the
 * activity, then passes the appName extra from the launching intent to RunningAppChecker as its
 * pending package.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import app.binding.Injector;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.backgroundtask.RunningAppChecker;

class TransparentNotifyOkListener implements View.OnClickListener {
    final TransparentNotifyActivity activity;

    TransparentNotifyOkListener(TransparentNotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.setFlagValue(true);
        this.activity.finish();
        Injector.get(RunningAppChecker.class).setPendingPackage(this.activity.getIntent().getExtras().getString("appName"));
    }
}
