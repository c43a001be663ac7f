/*
 * Saves the data limit choice. Each of three radio ids maps to a PercentThreshold constant, and
 * that constant's ordinal is stored under DATA_LIMIT_SELECTION in the fragment's settings.
 */
package com.meltario.freeway.android.ui.settings;

import android.widget.RadioGroup;

import app.resources.R;
import com.meltario.freeway.android.PercentThreshold;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;

class DataLimitRadioListener implements RadioGroup.OnCheckedChangeListener {

        final BaseSettingsFragment fragment;

        DataLimitRadioListener(BaseSettingsFragment fragment) {this.fragment = fragment; }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Stays null for any other checked id, including -1 when the group is cleared, so
            // nothing is written in that case.
            PercentThreshold selection = null;

            if (checkedId == R.id.rb_hundered_percent) {
                selection = PercentThreshold.HUNDRED_PERCENT;
            } else if (checkedId == R.id.rb_ninety_percent) {
                selection = PercentThreshold.NINETY_PERCENT;
            } else if (checkedId == R.id.rb_fifty_percent) {
                selection = PercentThreshold.FIFTY_PERCENT;
            }

            if (selection != null) {
                // Stores the ordinal, not the name. Readers must map it back through
                // PercentThreshold.values(), and reordering the enum changes what stored values
                // mean.
                fragment.settings.setInt(PrefKey.DATA_LIMIT_SELECTION, selection.ordinal(), true);
            }

        }
}
