/*
 * Handles two buttons on the error screen: one opens the system airplane mode settings, the other
 * returns RESULT_OK and closes the activity.
 */
package com.meltario.freeway.android.ui.fragments;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.meltario.freeway.android.R;

 class SettingsClickListener implements View.OnClickListener {

	final RoamFreeErrorFragment fragment;

	SettingsClickListener(RoamFreeErrorFragment fragment)
	{
	    this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == R.id.airplane_btn) {
			Intent intent = new Intent();
			// NEW_TASK starts the settings screen in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			fragment.startActivity(intent);
		}
		else if (id == R.id.open_cportal_btn) {
			// Finishing with RESULT_OK tells the caller to proceed to the captive portal.
			fragment.getActivity().setResult(RESULT_OK);
			fragment.getActivity().finish();
		}
	}
}
