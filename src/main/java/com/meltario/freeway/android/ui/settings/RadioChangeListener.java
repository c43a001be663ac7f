/*
 * Forwards every change in its radio group to the fragment's applyLocaleSelection. Neither the
 * group nor the checked id is passed on.
 */
package com.meltario.freeway.android.ui.settings;

import android.widget.RadioGroup;

class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {

        final BaseSettingsFragment fragment;

        RadioChangeListener(BaseSettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            fragment.applyLocaleSelection();
        }

}
