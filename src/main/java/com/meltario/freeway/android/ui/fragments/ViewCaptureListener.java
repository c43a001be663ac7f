/*
 * Stores the clicked view as the fragment's status view, which SetTextRunnable later writes to; a
 * non-TextView makes the cast throw.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;
import android.widget.TextView;

import com.meltario.freeway.android.DialogHelper;

class ViewCaptureListener implements DialogHelper.DialogClickListener {
    final AuthenticateFragment fragment;
    ViewCaptureListener(AuthenticateFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.statusText = (TextView) v;
    }
}
