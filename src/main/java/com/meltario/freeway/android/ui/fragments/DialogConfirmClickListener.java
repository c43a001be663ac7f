/*
 * Accepts the phone-number confirm dialog: restores the plain orange action bar, dismisses the
 * dialog, then asks the host to fetch the catalog, so the host must be an AuthenticateActivity.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;

import app.android.common.R;
import com.meltario.freeway.android.ui.AuthenticateActivity;

class DialogConfirmClickListener implements View.OnClickListener {
    final ManualAuthenticateFragment fragment;
    DialogConfirmClickListener(ManualAuthenticateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.actionBarLayout.setBackgroundColor(fragment.getResources().getColor(R.color.orange));
        fragment.confirmDialog.dismiss();
        ((AuthenticateActivity) fragment.getActivity()).fetchCatalog();
    }
}
