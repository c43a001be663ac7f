/*
 * Handler callback that, on message 900, replaces dialog 520 with a two-button no-location dialog.
 * Its retry and exit buttons get this handler, so they can reach its activity and LocationHelper.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.os.Message;

import app.resources2.R;
import com.meltario.freeway.android.ui.BaseActivity;

class LocationTimeoutHandler implements Handler.Callback {
    final LocationHelper locationHelper;
    final BaseActivity activity;

    LocationTimeoutHandler(LocationHelper locationHelper, BaseActivity activity) {
        this.locationHelper = locationHelper;
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Dismissing 520 first keeps only one copy of the dialog when the message arrives again.
        if (message.what == 900) {
            this.activity.dialogManager.dismissDialog(520);
           this.activity.dialogManager.showTwoButtonDialog("No Location", "We are unable to get a location fix. In order to validate sponsored content offerings, we need to get your current location. Please turn on device's location services and retry.", this.locationHelper.host.getResources().getString(R.string.retry), new RetryLocationClickListener(this), this.locationHelper.host.getResources().getString(R.string.exit_app), new ExitAppClickListener(this), 520);
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
