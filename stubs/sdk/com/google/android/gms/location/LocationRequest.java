// Stand-in for Google Play services' location request: b(long) = interval, a(long) = fastest
// interval, b(int) = priority (ms and priority as the real one takes them).
package com.google.android.gms.location;

import android.location.LocationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long intervalMs = 3600000;
    long fastestIntervalMs = 600000;
    int priority = 102;

    public void b(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public void a(long fastestIntervalMs) {
        this.fastestIntervalMs = fastestIntervalMs;
    }

    public void b(int priority) {
        this.priority = priority;
    }

    /** The Android location providers that serve this request: GPS and network for high accuracy. */
    List<String> providers() {
        if (priority == PRIORITY_HIGH_ACCURACY) {
            return Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
        }
        return Collections.singletonList(LocationManager.NETWORK_PROVIDER);
    }
}
