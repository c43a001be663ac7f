package com.meltario.freeway.android.ui;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

/**
 * Hands the user's answer to a page's location request back to the web view, for that origin
 * only and without keeping it.
 */
class GeolocationAnswerListener implements DialogInterface.OnClickListener {
    final String origin;
    final GeolocationPermissions.Callback callback;
    final boolean allow;

    GeolocationAnswerListener(String origin, GeolocationPermissions.Callback callback, boolean allow) {
        this.origin = origin;
        this.callback = callback;
        this.allow = allow;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        callback.invoke(origin, allow, false);
    }
}
