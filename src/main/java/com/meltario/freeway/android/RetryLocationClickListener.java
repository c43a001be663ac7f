/*
 * Retry button of the no-location dialog: logs, dismisses dialog 520, then calls
 * LocationHelper.handleNoLocationFix again. Dismissing first avoids stacking a second dialog.
 */
package com.meltario.freeway.android;

import android.view.View;

import app.core.util.Logger;

class RetryLocationClickListener implements DialogHelper.DialogClickListener {
    final LocationTimeoutHandler handler;

    RetryLocationClickListener(LocationTimeoutHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        Logger.info(LocationHelper.LOG_TAG, "setupLocationFixWaitingTimer-> calling update location");
        this.handler.activity.dialogManager.dismissDialog(520);
        this.handler.locationHelper.handleNoLocationFix();
    }
}
