/*
 * Sends a click to an optional listener, then always dismisses the DialogHelper dialog with the
 * stored index, so the dialog closes even when no listener is given.
 */
package com.meltario.freeway.android;

import android.view.View;

class IndexedClickListener implements View.OnClickListener {
    final DialogHelper host;
    final DialogHelper.DialogClickListener listener;
    final int index;

    IndexedClickListener(final DialogHelper host, final DialogHelper.DialogClickListener listener, final int index) {
        this.host = host;
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void onClick(final View view) {
        if (this.listener != null) {
            this.listener.onClick(view);
        }

        this.host.dismissDialog(this.index);
    }
}
