/*
 * Opens the system data-roaming settings screen by starting an intent through the fragment passed
 * in.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class OpenRoamingSettingsListener implements View.OnClickListener {
    final NoInternetRoamingFragment fragment;

    OpenRoamingSettingsListener(NoInternetRoamingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // The settings screen is started as a new task rather than inside the app's own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        fragment.startActivity(intent);
    }
}
