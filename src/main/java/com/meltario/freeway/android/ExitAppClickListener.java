/*
 * Exit button of the no-location dialog: dismisses dialog 520 on the handler's activity, then has
 * the location helper's host exit the app.
 */
package com.meltario.freeway.android;

import android.view.View;

class ExitAppClickListener implements DialogHelper.DialogClickListener {
    final LocationTimeoutHandler handler;

    ExitAppClickListener(LocationTimeoutHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        this.handler.activity.dialogManager.dismissDialog(520);
        this.handler.locationHelper.host.exitApplication(this.handler.activity);
    }
}
