/*
 * Item-click handler for a list tied to the fragment's yearPopup: it writes the clicked item's
 * string into birthdayYearView and then dismisses yearPopup.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

class CountrySelectListener implements AdapterView.OnItemClickListener {
    final UserInfoFragment fragment;

    CountrySelectListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items must be Strings, or this cast throws ClassCastException.
        final String selectedCountry = (String) parent.getItemAtPosition(position);
        fragment.birthdayYearView.setText(selectedCountry);
        fragment.yearPopup.dismiss();
    }
}
