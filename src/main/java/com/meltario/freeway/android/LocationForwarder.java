/*
 * Receives platform location updates and hands better fixes to the wrapped LocationHelper, which
 * then tells its observers. Each update first dismisses dialog 520 on the current activity, if one
 * exists. It then cancels and clears the helper's pending location timeout, so a wait started
 * elsewhere ends as soon as any fix arrives. Provider and status callbacks do nothing.
 */
package com.meltario.freeway.android;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.meltario.freeway.android.ui.BaseActivity;

import java.util.concurrent.ScheduledFuture;

class LocationForwarder implements LocationListener
{
	// ========================================================
	// Instance Fields

	final LocationHelper locationSource;

	// ========================================================
	// Construction

	LocationForwarder( LocationHelper locationSource )
	{
		this.locationSource = locationSource;
	}

	// ========================================================
	// Methods - LocationListener

	@Override
	public void onLocationChanged( Location location )
	{
		BaseActivity activity = BaseFreewayApplication2.currentActivity;
		
		if ( activity != null )
			activity.dialogManager.dismissDialog( 520 );
		
		// The timeout is cancelled even when the fix below turns out not to be better, so any
		// delivered fix ends the wait.
		if ( this.locationSource.locationTimeout != null )
		{
			this.locationSource.locationTimeout.cancel( true );
			this.locationSource.locationTimeout = null;
		}
		
		// Only a fix the helper rates above the stored one replaces it. The helper is then marked
		// changed before its observers are notified.
		if ( this.locationSource.isBetterLocation( location, this.locationSource.lastLocation ) )
		{
			this.locationSource.lastLocation = location;
			this.locationSource.setChanged();
			this.locationSource.notifyObservers();
		}
	}
	
	@Override
	public void onProviderDisabled( String provider )
	{
		//location provider disabled by user.. ignore.
	}
	
	@Override
	public void onProviderEnabled( String provider )
	{
		//location provider is enabled by user.. ignore.
	}
	
	@Override
	public void onStatusChanged( String provider, int status, Bundle extras )
	{
		//provider status changes are ignored
	}
}
