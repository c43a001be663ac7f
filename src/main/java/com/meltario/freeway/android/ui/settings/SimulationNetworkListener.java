/*
 * Forwards every change in its radio group to the fragment's applySimulationNetwork. The group and
 * checked id are not passed on.
 */
package com.meltario.freeway.android.ui.settings;

import android.widget.RadioGroup;

class SimulationNetworkListener implements RadioGroup.OnCheckedChangeListener {

        final BaseSettingsFragment fragment;

        SimulationNetworkListener(BaseSettingsFragment fragment) { this.fragment = fragment;}

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            fragment.applySimulationNetwork();
        }

}
