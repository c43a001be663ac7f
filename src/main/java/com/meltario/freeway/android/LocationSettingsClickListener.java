/*
 * Dialog click handler that starts the LocationHelper's wait timer for the given activity and then
 * opens the system location source settings screen. Starting the timer first means the wait is
 * already running while the user is in settings.
 */
package com.meltario.freeway.android;

import android.content.Intent;
import android.view.View;

import com.meltario.freeway.android.ui.BaseActivity;

class LocationSettingsClickListener implements DialogHelper.DialogClickListener
{
	final LocationHelper source;
	final BaseActivity activity;

	LocationSettingsClickListener( LocationHelper source, BaseActivity activity )
	{
		this.source = source;
		this.activity = activity;
	}


	@Override
	public void onClick( View view )
	{
		this.source.startLocationWaitTimer( this.activity );
		this.activity.startActivity( new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS ) );
	}
}
