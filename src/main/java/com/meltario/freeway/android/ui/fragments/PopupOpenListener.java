/*
 * On click it shows the fragment's year popup and, once the popup reports it is showing, selects
 * the item at the fragment's yearPosition.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;

class PopupOpenListener implements View.OnClickListener {

    final UserInfoFragment fragment;

    PopupOpenListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.yearPopup.show();
        if (fragment.yearPopup.isShowing()) {
            fragment.yearPopup.setSelection(fragment.yearPosition);
        }
    }

}
