package com.meltario.freeway.android;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.ResourceIds;

import com.meltario.freeway.android.ui.BaseActivity;

import java.util.Observable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Platform location for the catalogue: when a catalogue load ends without a location fix, it asks
 * for one (or for the location settings), waits for it, and tells its observers of each better fix.
 * While it waits, dialog 520 is open; a fix closes it, the wait timeout replaces it with Retry / Exit.
 */
public class LocationHelper extends Observable implements Injector.Component {

    static final String LOG_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "LocationHelper");

    /**
     * Seconds to wait for a fix before the Retry / Exit dialog.
     */
    private static final int LOCATION_WAIT_SECONDS = 30;

    /**
     * A fix this much newer than the stored one wins whatever its accuracy.
     */
    private static final long SIGNIFICANTLY_NEWER_MS = 2 * 60 * 1000;

    /**
     * The second button of the location settings dialog: closes it and leaves the app.
     */
    interface ActionHandler {
        void handle(Activity activity);
    }

    private final Context context;
    final BaseFreewayApplication2 host;
    final ActionHandler actionHandler;
    private final LocationForwarder forwarder = new LocationForwarder(this);
    Location lastLocation;
    ScheduledFuture<?> locationTimeout;

    public LocationHelper(Context context) {
        this.context = context;
        this.host = BaseFreewayApplication2.getInstance();
        this.actionHandler = activity -> {
            ((BaseActivity) activity).dialogManager.dismissDialog(520);
            host.exitApplication(activity);
        };
    }

    @Override
    public void initialize() {
    }

    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    /**
     * With location services off, asks the user to turn them on (dialog 520); otherwise requests
     * fixes from every enabled provider and starts the wait timer.
     */
    public void handleNoLocationFix() {
        BaseActivity activity = BaseFreewayApplication2.currentActivity;
        if (activity == null) {
            Logger.info(LOG_TAG, "handleNoLocationFix-> no activity in front");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            activity.dialogManager.showTwoButtonDialog(
                    activity.getString(ResourceIds.dialog_header_alert),
                    activity.getString(ResourceIds.dialog_required_location_permission_message),
                    activity.getString(ResourceIds.open_your_phone), new LocationSettingsClickListener(this, activity),
                    activity.getString(ResourceIds.exit_app), new ButtonClickListener(this, activity), 520);
            return;
        }
        try {
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, forwarder, Looper.getMainLooper());
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, forwarder, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Logger.error(LOG_TAG, "handleNoLocationFix-> location permission not granted");
        }
        startLocationWaitTimer(activity);
    }

    /**
     * Sends message 900 to the activity's LocationTimeoutHandler when no fix has come in time. A
     * wait already running is left as it is.
     */
    void startLocationWaitTimer(BaseActivity activity) {
        if (locationTimeout == null) {
            Handler handler = new Handler(Looper.getMainLooper(), new LocationTimeoutHandler(this, activity));
            locationTimeout = Injector.get(SchedulerManager.class).scheduleOnce(handler, LOCATION_WAIT_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * A fix is better when there is none yet, when it is much newer, or when it is no older and no
     * less accurate.
     */
    boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > SIGNIFICANTLY_NEWER_MS) {
            return true;
        } else if (timeDelta < -SIGNIFICANTLY_NEWER_MS) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
        return accuracyDelta < 0 || (timeDelta >= 0 && accuracyDelta <= 0);
    }
}
