/*
 * Persists the sponsored flag for force-eligible mode. It restarts the catalog manager's refresh
 * timer only when the app is already marked force eligible.
 */
package com.meltario.freeway.android.ui.settings;

import android.widget.CompoundButton;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;

class ForceEligibleToggleListener implements CompoundButton.OnCheckedChangeListener {

    final BaseSettingsFragment fragment;

    ForceEligibleToggleListener(BaseSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // store sponsored or not
        fragment.settings.setBoolean(PrefKey.IS_TYPE_SPONSORED_FOR_FORCE_ELIGIBLE, isChecked, true);
        // When IS_APP_FORCE_ELIGIBLE is false, the value is still stored but no refresh timer
        // restart happens.
        if (fragment.settings.getBooleanValue(PrefKey.IS_APP_FORCE_ELIGIBLE, true)) {
            fragment.catalogManager.restartRefreshTimer();
        }
    }
}
