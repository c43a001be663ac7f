/*
 * Adapts a DialogClickListener to View.OnClickListener but always passes null instead of the
 * clicked view, so the listener must not rely on it.
 */
package com.meltario.freeway.android;

import android.view.View;

class NullViewClickListener implements View.OnClickListener {
    final DialogHelper host;
    final DialogHelper.DialogClickListener listener;

    NullViewClickListener(final DialogHelper host, final DialogHelper.DialogClickListener listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        this.listener.onClick((View) null);
    }
}
