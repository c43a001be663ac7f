/*
 * Adapts a DialogClickListener to View.OnClickListener and passes the clicked view unchanged;
 * listener must be non-null because it is called without a check.
 */
package com.meltario.freeway.android;

import android.view.View;

class ClickListenerDelegate implements View.OnClickListener {
    final DialogHelper host;
    final DialogHelper.DialogClickListener listener;

    ClickListenerDelegate(final DialogHelper host, final DialogHelper.DialogClickListener listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        this.listener.onClick(view);
    }
}
