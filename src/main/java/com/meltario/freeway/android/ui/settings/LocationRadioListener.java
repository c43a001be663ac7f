/*
 * Handles the location preference radio group. The current and constant options hide the custom
 * location fields, store their choice under LOCATION_PREFERENCE and reconnect the VPN. The custom
 * option shows the fields and restores their saved contents instead.
 */
package com.meltario.freeway.android.ui.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import app.resources.R;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.WeatherManager;

class LocationRadioListener implements RadioGroup.OnCheckedChangeListener {
        final BaseSettingsFragment fragment;

        LocationRadioListener(BaseSettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.current_location) {
                fragment.customLocationLayout.setVisibility(View.GONE);
                fragment.settings.storeString(PrefKey.LOCATION_PREFERENCE, "current", true);
                fragment.reconnectVpn();

            } else if (checkedId == R.id.constant_location) {

                fragment.customLocationLayout.setVisibility(View.GONE);
                fragment.settings.storeString(PrefKey.LOCATION_PREFERENCE, "constant", true);
                fragment.reconnectVpn();

            } else if (checkedId == R.id.use_custom_location) {
                fragment.customLocationLayout.setVisibility(View.VISIBLE);
                fragment.restoreCustomLocationFields();

                // The custom choice is stored, and a weather refresh requested, only when a custom
                // location detail is already saved. Otherwise LOCATION_PREFERENCE keeps its
                // previous value. Unlike the other two options, this branch does not reconnect the
                // VPN.
                if (!TextUtils.isEmpty(fragment.settings.getStringValue(PrefKey.CUSTOM_LOCATION_DETAIL, true))) {
                    fragment.settings.storeString(PrefKey.LOCATION_PREFERENCE, "custom", true);
                    WeatherManager.getInstance().refreshWeatherUpdates();
                }
            }
        }

}
