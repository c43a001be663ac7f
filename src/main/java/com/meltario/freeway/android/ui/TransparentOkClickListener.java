/*
 * OK handler for the transparent notification screen: it raises the notification-dialog OK flag
 * and then finishes the activity, with no other work.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.AppUtils;

class TransparentOkClickListener implements View.OnClickListener {
    final TransparentNotificationActivity activity;

    TransparentOkClickListener(TransparentNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.setFlagValue(true);
        activity.finish();
    }
}
