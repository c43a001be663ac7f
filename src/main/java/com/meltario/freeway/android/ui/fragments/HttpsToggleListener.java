package com.meltario.freeway.android.ui.fragments;

import android.widget.CompoundButton;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.vpn.api.VpnBase;

import app.core.util.Logger;

/**
 * OnCheckedChangeListener for the HTTPS / HTTP endpoint toggle.
 */
class HttpsToggleListener implements CompoundButton.OnCheckedChangeListener {

    /** Reference to the owning LauncherFragment2. */
    final LauncherFragment2 settings;

    /**
     * Constructs an HttpsToggleListener.
     *
     * @param settings the owning LauncherFragment2
     */
    HttpsToggleListener(LauncherFragment2 settings) {
        this.settings = settings;
    }

    /**
     * The HTTPS choice is held in three places: the stored preference, ApiEndpoints and VpnBase.
     * All three are set from the same isChecked so they agree.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.info(LauncherFragment2.TAG, "https onCheckedChanged is called: " + isChecked);

        settings.settings.setBoolean(PreferenceHelper.PrefKey.USE_HTTPS, isChecked, true);

        // Set the secure endpoint flag
        ApiEndpoints.setSecureScheme(isChecked);
        // VpnBase keeps its own flag, separate from ApiEndpoints, so it has to be set here as
        // well.
        VpnBase.setHttps(isChecked);
    }
}
