/*
 * Turns Handler messages about a LocationClient into listener calls. msg.what indexes
 * owner.stateValues to pick a LocationEvent, and each case calls the matching method on every
 * listener in owner.listeners, in list order. The handler reads owner's fields when it handles the
 * message, not when the message is posted.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.os.Message;

class LocationEventHandler implements Handler.Callback {

    final LocationClient owner;

    LocationEventHandler(LocationClient owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what must be a valid index into stateValues, or the array access throws.
        switch (owner.stateValues[msg.what]) {
            case SETTING_ENABLED:
                // A null or empty listener list means the event is dropped.
                if (owner.listeners != null && !owner.listeners.isEmpty()) {
                    for (LocationClient.LocationListener2 listener : owner.listeners) {
                        listener.onSettingEnabled();
                    }
                }
                break;
            case SETTING_DISABLED:
                if (owner.listeners != null && !owner.listeners.isEmpty()) {
                    for (LocationClient.LocationListener2 listener : owner.listeners) {
                        listener.onSettingDisabled();
                    }
                }
                break;
            case SETTING_NOT_AVAILABLE:
                if (owner.listeners != null && !owner.listeners.isEmpty()) {
                    for (LocationClient.LocationListener2 listener : owner.listeners) {
                        listener.onSettingNotAvailable();
                    }
                }
                break;
            case LOCATION_CONNECTED:
                if (owner.listeners != null && !owner.listeners.isEmpty()) {
                    for (LocationClient.LocationListener2 listener : owner.listeners) {
                        listener.onLocationConnected();
                    }
                }
                break;
            case LOCATION_DISCONNECTED:
                if (owner.listeners != null && !owner.listeners.isEmpty()) {
                    for (LocationClient.LocationListener2 listener : owner.listeners) {
                        listener.onLocationDisconnected();
                    }
                }
                break;
            case LOCATION_SUSPENDED:
                if (owner.listeners != null && !owner.listeners.isEmpty()) {
                    for (LocationClient.LocationListener2 listener : owner.listeners) {
                        listener.onLocationSuspended();
                    }
                }
                break;
            case LOCATION_CONNECTING:
                if (owner.listeners != null && !owner.listeners.isEmpty()) {
                    for (LocationClient.LocationListener2 listener : owner.listeners) {
                        listener.onLocationConnecting();
                    }
                }
                break;
            case LOCATION_CONNECTION_FAILED:
                if (owner.listeners != null && !owner.listeners.isEmpty()) {
                    for (LocationClient.LocationListener2 listener : owner.listeners) {
                        listener.onLocationConnectionFailed();
                    }
                }
                break;
            case LOCATION_UPDATE:
                // This case iterates owner.listeners without the null check the other cases use,
                // so the list must exist when an update is posted. It passes owner.lastLocation as
                // it is when the message is handled.
                for (LocationClient.LocationListener2 listener : owner.listeners) {
                    listener.onLocationUpdate(owner.lastLocation);
                }
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }
}
