/*
 * On click it shows the fragment's month popup, with no preselection.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;

class ShowDialogListener implements View.OnClickListener {

    final UserInfoFragment fragment;

    ShowDialogListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.monthPopup.show();
    }
}
