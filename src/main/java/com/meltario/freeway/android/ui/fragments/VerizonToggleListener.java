package com.meltario.freeway.android.ui.fragments;

import android.widget.CompoundButton;

import com.meltario.freeway.android.PreferenceHelper;

/**
 * OnCheckedChangeListener for the Verizon toggle.
 */
class VerizonToggleListener implements CompoundButton.OnCheckedChangeListener {

    /** Reference to the owning LauncherFragment2. */
    final LauncherFragment2 settings;

    /**
     * Constructs a VerizonToggleListener.
     *
     * @param settings the owning LauncherFragment2
     */
    VerizonToggleListener(LauncherFragment2 settings) {
        this.settings = settings;
    }

    /**
     * This also fires when setChecked is called from code and changes the state, so a programmatic
     * change is persisted too.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is written to the fragment's settings object on every change, with no other
        // side effect.
        settings.settings.setBoolean(
                PreferenceHelper.PrefKey.USE_VERIZON,
                isChecked,
                true);
    }
}
