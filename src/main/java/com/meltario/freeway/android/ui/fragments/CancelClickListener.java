/*
 * Closes the phone-number confirm dialog without going on, first setting the action bar back from
 * its pressed colour to plain orange.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;

import app.android.common.R;

class CancelClickListener implements View.OnClickListener {
    final ManualAuthenticateFragment fragment;
    CancelClickListener(ManualAuthenticateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.actionBarLayout.setBackgroundColor(fragment.getResources().getColor(R.color.orange));
        fragment.confirmDialog.dismiss();
    }
}
