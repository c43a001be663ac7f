/*
 * Handler callback for message 900: when an auth token is stored it asks the tracker to request
 * country support, otherwise it cancels the tracker's scheduled work.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;

class AuthTokenHandler implements Handler.Callback {
    final CountrySupportTracker presenter;

    AuthTokenHandler(CountrySupportTracker countrySupportTracker) {
        this.presenter = countrySupportTracker;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 900) {
            if (!TextUtils.isEmpty(presenter.settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true))) {
                presenter.requestCountrySupport();
            } else {
                presenter.cancelScheduled();
            }
        }
        // Returning false lets the Handler's own handleMessage still run after this callback.
        return false;
    }
}
