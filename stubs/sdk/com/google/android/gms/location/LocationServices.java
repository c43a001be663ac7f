// Stand-in for Google Play services' fused location and location-settings APIs. Both hand on to
// Android's own LocationManager: requestLocationUpdates registers the app's listener with the
// providers the request needs (GPS and network for high accuracy), so a location the device has
// reaches it on the main thread; a(client) is the newest last-known location of any provider;
// checkLocationSettings answers SUCCESS when those providers are on, RESOLUTION_REQUIRED (with
// the system's location settings screen to fix it) when one is off, and
// SETTINGS_CHANGE_UNAVAILABLE when the device lacks one.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProvider FusedLocationApi = new FusedLocationProvider();
    public static final SettingsClient SettingsApi = new SettingsClient();

    private LocationServices() {
    }

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class FusedLocationProvider {
        private final Map<LocationListener, android.location.LocationListener> registered =
                new HashMap<LocationListener, android.location.LocationListener>();

        FusedLocationProvider() {
        }

        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
            LocationManager manager = locationManager(client);
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            for (String provider : request.providers()) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, request.intervalMs, 0f, forward, Looper.getMainLooper());
                }
            }
            registered.put(listener, forward);
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = registered.remove(listener);
            if (forward != null) {
                locationManager(client).removeUpdates(forward);
            }
        }

        public Location a(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }
    }

    public static final class SettingsClient {
        SettingsClient() {
        }

        public PendingResult<g> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = locationManager(client);
            Set<String> needed = new LinkedHashSet<String>();
            for (LocationRequest locationRequest : request.requests) {
                needed.addAll(locationRequest.providers());
            }
            boolean present = true;
            boolean enabled = true;
            for (String provider : needed) {
                if (!manager.getAllProviders().contains(provider)) {
                    present = false;
                } else if (!manager.isProviderEnabled(provider)) {
                    enabled = false;
                }
            }
            Status status;
            if (!present) {
                status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
            } else if (!enabled) {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, PendingIntent.getActivity(
                        client.getContext(), 0, settings, PendingIntent.FLAG_IMMUTABLE));
            } else {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            }
            LocationSettingsResult.States states = new LocationSettingsResult.States(
                    usable(manager, LocationManager.GPS_PROVIDER), usable(manager, LocationManager.NETWORK_PROVIDER));
            return new PendingResult<g>(new LocationSettingsResult(status, states));
        }

        private static boolean usable(LocationManager manager, String provider) {
            return manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider);
        }
    }
}
