/*
 * Wraps a Google Play services client for fused location. connect starts the connection, and
 * onConnected requests high-accuracy updates when fine-location permission is granted. Each
 * connection change or new fix is posted to a main-looper Handler with a LocationEventHandler
 * callback, as a message whose what is the LocationEvent ordinal. The connected and connecting
 * flags stop duplicate connects and disconnects. lastLocation caches the newest fix for
 * getLastLocation.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.binding.Injector;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.j;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.g;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements Injector.Component,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * 60 000 ms and 30 000 ms, both passed to the LocationRequest in createLocationRequest.
     */
    private final long updateIntervalMs = 60 * 1000;
    private final long fastestIntervalMs = 30 * 1000;
    /**
     * Kept free of duplicates by addListener.
     */
    final List<LocationListener2> listeners;
    Handler handler;
    Location lastLocation;
    private final Context context;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    Activity activity;
    boolean connected;
    private boolean connecting;
    /**
     * Entries line up with the ordinals that sendStateMessage stores in each message's what.
     */
    LocationEvent[] stateValues = LocationEvent.values();
    /**
     * Receives the result of checkLocationSettings.
     */
    private j<g> locationCallback = new LocationSettingsResultCallback(this);
    boolean paused;
    public LocationClient(Context context) {
        // Messages go through the main looper, so LocationEventHandler runs on the UI thread
        // whichever thread posted them.
        this.handler = new Handler(Looper.getMainLooper(), new LocationEventHandler(this));
        this.context = context;
        this.listeners = new ArrayList<LocationListener2>();
        // The client is registered with this object for both connection and failure callbacks, and
        // with the LocationServices API.
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.a();
        }
    }

    private void startLocationUpdates() {
        // Without fine-location permission, no updates are requested, although onConnected still
        // reports LOCATION_CONNECTED.
        if (PermissionManager.Permission.ACCESS_FINE_LOCATION.isGranted()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, createLocationRequest(), this);
        }
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is cached before the message is posted, so getLastLocation already returns it
        // when the handler runs.
        lastLocation = location;
        sendStateMessage(handler, LocationEvent.LOCATION_UPDATE, null);
    }

    private LocationRequest createLocationRequest() {
        // Built once and shared by startLocationUpdates and checkLocationSettings.
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            locationRequest.b(updateIntervalMs);
            locationRequest.a(fastestIntervalMs);
            locationRequest.b(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        return locationRequest;
    }

    public void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest());
        builder.a(true);
        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.a()).a(locationCallback);
    }

    public void connect() {
        // Ignored while connected or connecting. connecting is set before the message is sent, so
        // a second call in between does nothing.
        if (apiClient != null && !connected && !connecting) {
            apiClient.c();
            connecting = true;
            sendStateMessage(handler, LocationEvent.LOCATION_CONNECTING, null);
        }
    }

    /**
     * Only a connected client is torn down and reported. connecting is cleared in every case, so a
     * later connect can start again.
     */
    public void disconnect() {
        if (apiClient != null && connected) {
            stopLocationUpdates();
            apiClient.d();
            connected = false;
            sendStateMessage(handler, LocationEvent.LOCATION_DISCONNECTED, null);
        }
        connecting = false;
    }

    /**
     * Returns the cached fix. Only when the cache is empty, the client is connected and permission
     * is granted does it ask FusedLocationApi, and it caches that answer. It can return null.
     */
    public Location getLastLocation() {
        if (PermissionManager.Permission.ACCESS_FINE_LOCATION.isGranted()) {
            if (lastLocation == null) {
                if (apiClient != null && connected) {
                    lastLocation = LocationServices.FusedLocationApi.a(apiClient);
                }
            }
        }
        return lastLocation;
    }

    public void resume() {
        paused = false;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Both flags are cleared, so connect can be called again. The ConnectionResult travels in
        // the message's obj.
        connected = false;
        connecting = false;
        sendStateMessage(handler, LocationEvent.LOCATION_CONNECTION_FAILED, connectionResult);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Flags are updated before updates start and before LOCATION_CONNECTED is posted.
        connected = true;
        connecting = false;
        startLocationUpdates();
        sendStateMessage(handler, LocationEvent.LOCATION_CONNECTED, null);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void removeListener(LocationListener2 listener) {
        if (listeners != null && listeners.contains(listener)) listeners.remove(listener);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension is handled like a failure: both flags are cleared, so connect is allowed
        // again.
        connected = false;
        connecting = false;
        sendStateMessage(handler, LocationEvent.LOCATION_SUSPENDED, null);
    }

    public void clearActivity(Activity activity) {
        this.activity = null;
    }

    public void addListener(LocationListener2 listener) {
        if (listeners != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * obj carries the extra value, such as a ConnectionResult for LOCATION_CONNECTION_FAILED.
     * Nothing is sent when this.handler is null.
     */
    final void sendStateMessage(Handler handler, LocationEvent event, Object value) {
        if (this.handler != null) {
            Message message = this.handler.obtainMessage(event.ordinal());
            message.obj = value;
            message.sendToTarget();
        }
    }

    public interface LocationListener2 {
        void onLocationUpdate(Location location);

        void onLocationConnecting();

        void onLocationDisconnected();

        void onLocationSuspended();

        void onLocationConnected();

        void onLocationConnectionFailed();

        void onSettingEnabled();

        void onSettingDisabled();

        void onSettingNotAvailable();
    }

    /**
     * Order matters: each constant's ordinal is the what value of its messages.
     */
    public enum LocationEvent {
        SETTING_ENABLED, SETTING_DISABLED, SETTING_NOT_AVAILABLE,
        LOCATION_NOT_AVAILABLE, LOCATION_DISCONNECTED, LOCATION_SUSPENDED,
        LOCATION_CONNECTING, LOCATION_CONNECTION_FAILED, LOCATION_CONNECTED,
        LOCATION_UPDATE
    }
}
