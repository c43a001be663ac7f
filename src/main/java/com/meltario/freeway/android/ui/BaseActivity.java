/*
 * Base screen that hooks every subclass into shared app services. onCreate takes a network
 * baseline, starts a queued permission flow, sets up crash reporting, builds three request configs
 * and registers a local finish receiver. Between onStart and onStop the screen listens for network
 * and SDK-manager events. onFlyoutStateChanged compares each new network state with the static
 * last one to show or dismiss a no-connection dialog. Permissions are asked one at a time through
 * pendingPermissions, and the queue resumes from onActivityResult or onRequestPermissionsResult
 * until a single granted or denied hook is called for the whole list.
 */
package com.meltario.freeway.android.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.AppseeManager;
import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.LocationClient;
import com.meltario.freeway.android.LocationHelper;
import com.meltario.freeway.android.NetworkStateListener;
import com.meltario.freeway.android.PermissionManager;
import com.meltario.freeway.android.PermissionManager.Permission;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.endpoints.WebApiClient.RequestConfig;
import com.meltario.freewaysdk.android.SponsorshipListener;
import com.meltario.freewaysdk.android.SponsorshipStatus;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.crash.CrashReporter;
import app.resources.ResourceIds;
import kits.sdk.android.core.Toolkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements NetworkStateListener.NetworkChangeListener, SponsorshipListener {


    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "BaseActivity");

    public DialogHelper dialogManager;
    public Handler mHandler = new Handler();

    /**
     * Static, so one list is shared by every screen of this type for the whole process; nothing in
     * this class adds to it or reads it.
     */
    public static List<Fragment> fragments = new ArrayList<>();

    /**
     * Last network state seen by any BaseActivity, static so a new screen compares against what
     * the previous one stored; it is set in onCreate and replaced at the end of each
     * onFlyoutStateChanged, and must be non-null before that method runs.
     */
    protected static NetworkStateListener.NetworkState networkStatus;
    /**
     * These services, like fragmentManager below, are taken during construction, before onCreate
     * runs.
     */
    protected FreewaySDKManager lifecycleTracker = Injector.get((Class<FreewaySDKManager>) FreewaySDKManager.class);
    protected LocationHelper configService = Injector.get((Class<LocationHelper>) LocationHelper.class);
    protected CatalogManager settingsService = Injector.get((Class<CatalogManager>) CatalogManager.class);
    protected PreferenceHelper featureFlags = Injector.get((Class<PreferenceHelper>) PreferenceHelper.class);
    protected LocationClient analyticsService = Injector.get((Class<LocationClient>) LocationClient.class);
    protected MetricsTracker eventLogger = Injector.get((Class<MetricsTracker>) MetricsTracker.class);
    public FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * The three request configs stay null until onCreate builds them.
     */
    protected RequestConfig primaryLoader;
    protected RequestConfig secondaryLoader;
    protected RequestConfig refreshLoader;
    public boolean expiryChecked = false;


    /**
     * One receiver per instance, so the object registered in onCreate is the same one unregistered
     * in onDestroy.
     */
    private final BroadcastReceiver finishReceiver = new FinishSelfBroadcastReceiver(this);

    /**
     * *******************************
     * check Build Expiry
     * ********************************
     */
    private void checkBuildExpiry() {
        Date currentTime = new Date();
        // Expiry date: 31st July 2014.
        Date expiryTime = new Date(114, 6, 31);
        // This runs on each resume while the expiry flag is on, so the expired-build dialog can
        // appear again every time the screen resumes; otherwise only a log line is written.
        if (currentTime.after(expiryTime)) {
            Logger.info(TAG, "InValid Build");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog's OK button is wired to ApplicationExitListener for this activity.
            DialogInterface.OnClickListener clickListener = new ApplicationExitListener(this);
            builder.setPositiveButton("OK", clickListener).
                    setTitle("Build Expired")
                    .setMessage("This Build has expired. Contact info@vendor.example for an updated build")
                    .show();
        } else {
            Logger.info(TAG, "Valid Build");
        }

    }

    @Override
    public void onNetworkChanged(Intent intent, NetworkStateListener.NetworkState newState) {
        onFlyoutStateChanged((NetworkStateListener.NetworkState) newState);
    }

    /**
     * *******************************
     * Life Cycle
     * ********************************
     */

    public void startPermissionRequests(int requestCode) {
        // The list is copied twice: pendingPermissions is consumed entry by entry, while
        // retryPermissions keeps the full set for the final all-granted check. A null or empty
        // list starts nothing, so neither onPermissionsGranted nor onPermissionsDenied is called.
        if (initialPermissions != null && !initialPermissions.isEmpty()) {
            this.pendingPermissions = new ArrayList<>(initialPermissions);
            retryPermissions = new ArrayList<>(pendingPermissions);
            processNextPermission(requestCode);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppUtils.adjustLayoutScaling(this);

        // The baseline is taken before onStart calls onFlyoutStateChanged with a fresh reading, so
        // an unchanged network does nothing: connected at create and still connected with the same
        // type and roaming at start takes the nothing-to-do branch.
        networkStatus = NetworkStateListener.getNetworkState(this);
        super.onCreate(savedInstanceState);
        // Subclasses supply their list by overriding getInitialPermissions; the default null means
        // no request.
        initialPermissions = getInitialPermissions();
        // The screen's initial permissions are asked for as soon as it exists.
        startPermissionRequests(0);

        // Crash reporting setup.
        Toolkit.with(this, new CrashReporter(), new CrashlyticsNdk());

        AppUtils.initPlayServicesState(this);


        // Initializing the Loader Class For Various Loaders.
        primaryLoader = new RequestConfig(featureFlags, false, false);
        // Each config takes featureFlags plus two booleans: primary false/false, refresh
        // true/false, secondary false/true.
        refreshLoader = new RequestConfig(featureFlags, true, false);
        secondaryLoader = new RequestConfig(featureFlags, false, true);

        // dialogManager must exist before onStart, because onFlyoutStateChanged uses it for the
        // no-connection dialog.
        dialogManager = BaseFreewayApplication2.getInstance().createStartScreen(this);

        final IntentFilter filter = new IntentFilter("com.meltario.freeway.android.action.finish.self_freeway_2.0.mobifonego");
        // Any local broadcast with this action reaches finishReceiver in every BaseActivity that
        // is between onCreate and onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result goes to PermissionManager and to metrics first; advancing the queue comes
        // last, so the next request or the final hook runs after both.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        recordPermissionResults(permissions, grantResults);
        Logger.info(TAG, String.format("onRequestPermissions:: ResultActivity: %s, RequestCode %s, Permissions: %s, Results: %s",
                this, requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));

        processNextPermission(requestCode);
    }

    @Override
    public void onResume() {
        BaseFreewayApplication2.setCurrentActivity(this);
        AppseeManager.getInstance().startByConfig();
        // resuming is true only inside forceResume, which then skips super.onResume, afterResume
        // and the expiry check, leaving only the current-activity and AppseeManager calls above.
        if (!resuming) {
            super.onResume();
            afterResume();
            // A missing key counts as true, so the check runs unless the preference turns it off.
            if (featureFlags.getBooleanValue(PreferenceHelper.PrefKey.ENABLE_BUILD_EXPIRY, true)) {
                checkBuildExpiry();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.info(TAG, "OnStart: Starts");

        // Registered here and removed in onStop, so these callbacks only arrive while the screen
        // is started.
        lifecycleTracker.addListener(this);
        // The current state is applied before listening starts, so a change made while stopped is
        // handled on return; for example, stored CONNECTED and now NOT_CONNECTED shows the dialog.
        onFlyoutStateChanged(NetworkStateListener.getNetworkState(this));
        NetworkStateListener.addListener(this);
        Logger.info(TAG, "OnStart: Ends");

    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkStateListener.removeListener(this);
        lifecycleTracker.removeListener(this);
    }

    private void afterResume() {
    }


    /*
    * Overriding method to hide keyboard on touch
    */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach this; it returns true only when a focused
        // view existed and the keyboard was asked to hide.
        return hideKeyboard();
    }

    /**
     * *******************************
     * Methods
     * ******************************
     */

    private void processNextPermission(int requestCode) {
        // Walks the queue recursively: each call removes the head, skips nulls and already granted
        // entries, and stops at the first ungranted one to open the permission screen. Example: [A
        // granted, B missing] removes A, launches B and leaves the queue empty, so the call after
        // B's answer reports on retryPermissions.
        if (pendingPermissions != null && !pendingPermissions.isEmpty()) {

            Permission permission = pendingPermissions.get(0);

            if (permission == null) {
                pendingPermissions.remove(0);
                processNextPermission(requestCode);
                return;
            }

            // The head is removed before launching, so the callback's call starts with the next
            // entry.
            pendingPermissions.remove(0);

            if (!PermissionManager.getInstance().checkGranted(this, permission)) {
                launchPermissionActivity(permission, requestCode);
            } else {
                processNextPermission(requestCode);
            }
        } else {
            // The verdict covers the whole original list in retryPermissions, not only the entries
            // that were launched, and that list is cleared after reporting.
            if (PermissionManager.getInstance().areAllGranted(this, retryPermissions)) {
                onPermissionsGranted(requestCode);
            } else {
                onPermissionsDenied(requestCode);
            }

            if (retryPermissions != null) {
                retryPermissions.clear();
            }
        }
    }

    /**
     * Hook run when every permission in the finished queue is granted; empty by default.
     */
    protected void onPermissionsGranted(int requestCode) {

    }

    /**
     * Hook run when the finished queue still has a permission not granted; empty by default.
     */
    protected void onPermissionsDenied(int requestCode) {

    }

    protected void onFlyoutStateChanged(NetworkStateListener.NetworkState newStatus) {
        Logger.info(TAG, "***** STARTS *****");
        Logger.info(TAG, "sNetworkStatus : " + networkStatus.getState() + " Type: " + networkStatus.getType() + ", Roaming: " + networkStatus.isRoaming());
        Logger.info(TAG, "New NetworkStatus : " + newStatus.getState() + " Type: " + newStatus.getType() + ", Roaming: " + newStatus.isRoaming());
        // Every branch compares against networkStatus before it is overwritten below.
        switch (newStatus.getState()) {
            case CONNECTED:
                Logger.info(TAG, "Case: Connected");

                // A connected state that differs from the stored one in state, type or roaming
                // calls showConnectionError. Examples are NOT_CONNECTED to CONNECTED, or a type
                // change while connected. An identical connected state does nothing.
                if (!((networkStatus.getState() == NetworkStateListener.ConnectionState.CONNECTED) &&
                        (networkStatus.getType() == newStatus.getType()) &&
                        (networkStatus.isRoaming() == newStatus.isRoaming()))
                        ) {
                    showConnectionError();
                } else {
                    Logger.info(TAG, "Case: Connected : Nothing to do.");
                }
                break;

            case CONNECTING:
                Logger.info(TAG, "Case : Connection");
                break;

            case NO_CONNECTION:
            case NOT_CONNECTED:
                Logger.info(TAG, "Case : Not Connected || No Connection.");
                // The no-connection dialog and error report happen only on a move from a non-lost
                // state, CONNECTING included, to a lost one; a second lost event in a row shows
                // nothing.
                if (networkStatus.getState() != NetworkStateListener.ConnectionState.NOT_CONNECTED
                        && networkStatus.getState() != NetworkStateListener.ConnectionState.NO_CONNECTION) {
                    Logger.info(TAG, "Total Connectivity Lost");
                    //	show Error Message.
                    dialogManager.showOkDialog(getResources().getString(ResourceIds.dialog_no_internet_connection_heading),
                            getResources().getString(ResourceIds.dialog_no_internet_connection_message), 508);
                    ErrorReporter.getInstance().reportError(ResourceIds.dialog_no_internet_connection_message, ResourceIds.error_cause_no_network_connection);
                }
                break;

            default:
                break;
        }

        // Assigning the New Status.
        networkStatus = newStatus;
        Logger.info(TAG, "Updated sNetworkStatus : " + networkStatus.getState());

        Logger.info(TAG, "***** ENDS *****");

    }

    /*
    * Hide keyboard
    */
    public boolean hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        View view = this.getCurrentFocus();

        // check if no view has focus:
        if (null != view) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Called on every connected transition from onFlyoutStateChanged; subclasses may override it,
     * and this default only closes dialog 508, the id the no-connection dialog is shown with.
     */
    protected void showConnectionError() {
        // Dismisses the no-internet dialog.
        dialogManager.dismissDialog(508);
    }

    /**
     * Runs onResume with resuming set, so only the short part of it runs, then clears the flag.
     */
    public void forceResume() {
        resuming = true;
        onResume();
        resuming = false;
    }

    @Override
    public void onEligibility(SponsorshipStatus sponsorshipEligibility) {
        Logger.error(TAG, " BaseActivity onStatusChange callback is called satatus result: " + sponsorshipEligibility);
    }

    protected List<Permission> getInitialPermissions() {
        return null;
    }

    /**
     * Replaces any queue already in progress, since both lists are reassigned; a null or empty
     * list is ignored.
     */
    public void requestPermissions(int requestCode, List<Permission> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            this.pendingPermissions = new ArrayList<>(permissions);
            retryPermissions = new ArrayList<>(pendingPermissions);
            processNextPermission(requestCode);
        }
    }

    /**
     * Opens the permission screen by implicit action, with the enum name and request code as
     * extras. It also sets awaitingPermissionScreen, so onActivityResult treats the next result as
     * part of the queue.
     */
    private void launchPermissionActivity(Permission permission, int requestCode) {
        if (permission != null) {
            Intent permissionIntent = new Intent();
            permissionIntent.setAction("com.meltario.freeway.android.ui.permission.mobifonego");
            permissionIntent.putExtra("permission", permission.name());
            permissionIntent.putExtra("permissionRequestCode", requestCode);
            awaitingPermissionScreen = true;
            startActivityForResult(permissionIntent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The flag is read and cleared first, so only the result that follows a launch can move
        // the queue.
        boolean fromPermissionScreen = awaitingPermissionScreen;
        awaitingPermissionScreen = false;
        boolean requested = false;

        // A system request is made only for RESULT_OK with isFromPermission set, a non-empty
        // permission name and a code of 0 or more; its answer then arrives in
        // onRequestPermissionsResult. Otherwise, as with RESULT_CANCELED, requested stays false
        // and the queue moves on below.
        if (resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("isFromPermission", false)) {
                String permission = data.getStringExtra("permission");
                int permissionRequestCode = data.getIntExtra("permissionRequestCode", -1);

                Logger.info(TAG, "onActivityResult permission is not null " + (permission != null) + " , requestCode " + permissionRequestCode);

                if (!TextUtils.isEmpty(permission) && permissionRequestCode > -1) {

                    requested = PermissionManager.getInstance().request(this, PermissionManager.getInstance().findByName(permission), permissionRequestCode);
                }
            }
        }

        // Without a system request no answer will arrive, so the queue moves on here.
        if (fromPermissionScreen && !requested) {
            processNextPermission(requestCode);
        }
    }

    /**
     * initialPermissions comes from getInitialPermissions, retryPermissions holds the full set
     * being asked, and pendingPermissions holds the entries still to visit.
     */
    protected List<Permission> initialPermissions;
    protected List<Permission> retryPermissions;
    protected List<Permission> pendingPermissions;
    private boolean resuming;
    private boolean awaitingPermissionScreen;


    /**
     * Sends one PERMISSION event per recognised permission, and only when both arrays are non-null
     * and of equal length. approved is true for results above -1, so PERMISSION_GRANTED (0) gives
     * true and PERMISSION_DENIED (-1) gives false; unknown permission strings are only logged.
     */
    private void recordPermissionResults(String[] permissions, int[] results) {
        if (permissions != null && results != null && permissions.length == results.length) {
            for (int i = 0; i < permissions.length; i++) {
                Map<String, Object> params = new HashMap<>();
                Permission permissionEnum = PermissionManager.getInstance().findByPermission(permissions[i]);

                if (permissionEnum != null) {
                    params.put(MetricsTracker.EventField.name.name(), permissionEnum.getPermissionName());
                    params.put(MetricsTracker.EventField.approved.name(), results[i] > -1 ? "true" : "false");
                    eventLogger.trackEvent(MetricsTracker.EventType.PERMISSION, params);
                } else {
                    Logger.info(TAG, "permissionEnum is null for : " + permissions[i]);
                }
            }
        }
    }
}
