package com.meltario.freeway.android.ui.fragments;

import android.widget.CompoundButton;

import com.meltario.freeway.android.PreferenceHelper;

/**
 * OnCheckedChangeListener for the AT&T toggle.
 */
class AttToggleListener implements CompoundButton.OnCheckedChangeListener {

    /** Reference to the owning LauncherFragment2. */
    final LauncherFragment2 settings;

    /**
     * Constructs an AttToggleListener.
     *
     * @param settings the owning LauncherFragment2
     */
    AttToggleListener(LauncherFragment2 settings) {
        this.settings = settings;
    }

    /**
     * This also fires when setChecked changes the state from code, so a programmatic change is
     * persisted too.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is written on every change, with no other side effect.
        settings.settings.setBoolean(
                PreferenceHelper.PrefKey.USE_ATT,
                isChecked,
                true);
    }
}
