/*
 * Item-click handler for a list tied to the fragment's monthPopup: it copies the clicked item's
 * string into birthdayMonthView and then dismisses monthPopup.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

class StateSelectListener implements AdapterView.OnItemClickListener {
    final UserInfoFragment fragment;

    StateSelectListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The items must be Strings, or this cast throws ClassCastException.
        final String selectedState = (String) parent.getItemAtPosition(position);
        fragment.birthdayMonthView.setText(selectedState);
        fragment.monthPopup.dismiss();
    }
}
