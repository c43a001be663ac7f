/*
 * Keeps the fragment's gender field equal to the text of the checked radio button. For the male id
 * it reads the fragment's maleRadio; for the female id it looks the button up in the group. Any
 * other checked id, including a cleared group, leaves gender unchanged.
 */
package com.meltario.freeway.android.ui.fragments;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import vms.com.vn.mobifonego.R;

class GenderCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final UserInfoFragment fragment;

    GenderCheckedListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.male_radio_button) {
            fragment.gender = fragment.maleRadio.getText().toString();
        } else if (checkedId == R.id.female_radio_button) {
            fragment.gender = ((RadioButton) group.findViewById(checkedId)).getText().toString();
        }
    }
}
