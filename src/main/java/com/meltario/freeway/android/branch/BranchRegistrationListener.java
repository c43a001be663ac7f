/*
 * Callback that runs when a BranchCreditManager availability check completes. If the check passed,
 * the registration data marks a new user and the app is not running in a parallel space, it
 * records that the register event was sent. It then hands the registry an identity made of a fixed
 * prefix plus the stored country name in upper case.
 */
package com.meltario.freeway.android.branch;

import app.core.util.Logger;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.TextFormatter;

import org.json.JSONObject;

class BranchRegistrationListener implements BranchCreditManager.AvailabilityListener 
{
	final RegistrationResponseHandler owner;
	final JSONObject userData;
	final PreferenceHelper settings;
	final BranchCreditManager registry;
	
	
	BranchRegistrationListener( RegistrationResponseHandler owner, JSONObject userData, PreferenceHelper settings, BranchCreditManager registry ) 
	{
		this.owner = owner;
		this.userData = userData;
		this.settings = settings;
		this.registry = registry;
	}

	
	@Override
	public void onAvailabilityChecked( boolean available )
	{
		// optBoolean returns false when "isNewUser" is missing, so registration data without the
		// flag sends nothing.
		if ( available && 
			this.userData.optBoolean( "isNewUser" ) &&
			! AppUtils.isRunningInParallelSpace() )
		{
			// The sent flag is stored before the identity is built and set.
			this.settings.setBoolean( PreferenceHelper.PrefKey.BRANCH_REGISTER_EVENT_SENT, true, true );
			
			// A stored country name "Ghana" becomes "FREEWAY_REGISRATION_GHANA".
			String registerEvent = "FREEWAY_REGISRATION_" + TextFormatter.format( this.settings.getStringValue( PreferenceHelper.PrefKey.COUNTRY_NAME, true ), TextFormatter.CaseType.UPPER_CASE );

			Logger.info( RegistrationResponseHandler.TAG, "sending register event to branch: " + registerEvent );
			
			this.registry.setIdentity( registerEvent );
		}
	}
}
