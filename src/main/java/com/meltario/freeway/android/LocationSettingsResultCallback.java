package com.meltario.freeway.android;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Turns the location-settings check into state messages on the owner's handler. When settings can
 * be fixed by the user, it opens the system resolution dialog.
 */
class LocationSettingsResultCallback implements ResultCallback<LocationSettingsResult> {

    final LocationClient owner;

    LocationSettingsResultCallback(LocationClient owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(LocationSettingsResult param) {
        final Status status = param.getStatus();
        param.getLocationSettingsStates();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied. The client can initialize location requests here.
                owner.sendStateMessage(owner.handler, LocationClient.LocationEvent.SETTING_ENABLED, null);
                // LOCATION_CONNECTED is sent here only if the client is already connected, so
                // listeners hear both events once settings pass.
                if (owner.connected) {
                    owner.sendStateMessage(owner.handler, LocationClient.LocationEvent.LOCATION_CONNECTED, null);
                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                owner.sendStateMessage(owner.handler, LocationClient.LocationEvent.SETTING_DISABLED, null);
                if (owner.activity != null) {
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        if (!owner.paused && BaseFreewayApplication2.currentActivity != null) {
                            // Set before showing the dialog so further results do not open it
                            // again while paused.
                            owner.paused = true;
                            // 10002 is the request code the dialog's result comes back with in
                            // currentActivity's onActivityResult.
                            status.startResolutionForResult(BaseFreewayApplication2.currentActivity,
                                    10002);
                        }
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Location settings are not satisfied. However, we have no way
                // to fix the settings so we won't show the dialog.
                owner.sendStateMessage(owner.handler, LocationClient.LocationEvent.SETTING_NOT_AVAILABLE, null);
                break;
        }
    }
}
