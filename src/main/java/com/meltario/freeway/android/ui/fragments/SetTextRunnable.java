/*
 * Writes a status string into the fragment's captured status view, and does nothing while no view
 * has been captured yet.
 */
package com.meltario.freeway.android.ui.fragments;

import android.widget.TextView;

class SetTextRunnable implements Runnable {
    final AuthenticateFragment fragment;
    final String text;
    SetTextRunnable(AuthenticateFragment authenticateFragment, String status) {
        fragment = authenticateFragment;
        text = status;
    }

    @Override
    public void run() {
        TextView t = fragment.statusText;
        if (t != null)
            t.setText(text);
    }
}
