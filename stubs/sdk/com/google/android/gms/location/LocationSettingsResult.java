// Stand-in for Google Play services' location-settings result: the status of the check and
// whether each location source is usable.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult extends g {
    private final Status status;
    private final States states;

    LocationSettingsResult(Status status, States states) {
        this.status = status;
        this.states = states;
    }

    public Status getStatus() {
        return status;
    }

    public States getLocationSettingsStates() {
        return states;
    }

    /** Whether GPS and network location are usable on the device. */
    public static final class States {
        final boolean gpsUsable;
        final boolean networkLocationUsable;

        States(boolean gpsUsable, boolean networkLocationUsable) {
            this.gpsUsable = gpsUsable;
            this.networkLocationUsable = networkLocationUsable;
        }
    }
}
