/*
 * Singleton that checks and requests runtime permissions and caches the last known result on each
 * Permission constant as a PermissionState. checkGranted and request query the system and
 * overwrite that cache. onRequestPermissionsResult maps each returned result back to its constant
 * and records GRANTED, DENIED or NEVER. allRequiredGranted reads only the cached states, so it
 * reflects real grants only after one of those calls has run for each required constant. Because
 * the state lives on enum constants, it is shared across the whole process.
 */
package com.meltario.freeway.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks and requests the runtime permissions listed in {@link Permission}.
 */
public class PermissionManager {

    private static final PermissionManager instance = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    public enum PermissionState {
        NONE, DENIED, GRANTED, NEVER
    }

    public enum Permission {

        ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, 1001, true),
        RECEIVE_SMS(Manifest.permission.RECEIVE_SMS, 1002, true),
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, 1003, true);

        private String permissionName;
        private int requestCode;
        private boolean required;
        /**
         * Starts at NONE for each constant and is changed only through setState, which this
         * manager calls.
         */
        private PermissionState state = PermissionState.NONE;

        Permission(String permissionName, int requestCode, boolean mandatory) {
            this.permissionName = permissionName;
            this.requestCode = requestCode;
            this.required = mandatory;
        }

        public boolean isRequired() {
            return required;
        }

        public boolean isGranted() {
            return state == PermissionState.GRANTED;
        }

        private void setState(PermissionState state) {
            this.state = state;
        }

        public String getPermissionName() {
            return permissionName;
        }
    }

    /**
     * Example: if ACCESS_FINE_LOCATION is cached GRANTED but RECEIVE_SMS is still NONE, this
     * returns false, because all three constants are marked required.
     */
    public boolean allRequiredGranted() {
        Permission[] permissions = Permission.values();
        boolean granted = false;
        if (permissions != null && permissions.length > 0) {
            granted = true;
            for (Permission permission : permissions) {
                if(permission.isRequired() && !permission.isGranted()) {
                    granted = false;
                    break;
                }
            }
        }
        return granted;
    }

    /**
     * Returns true for a null or empty list. Otherwise it stops at the first permission the system
     * reports as not granted, refreshing the cached state of each one it checks along the way.
     */
    public boolean areAllGranted(Context context, List<Permission> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            for (Permission permission : permissions) {
                if (!checkGranted(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean shouldShowRationale(Activity activity, @NonNull Permission permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getPermissionName());
    }

    /**
     * Matches the enum constant name, such as "RECEIVE_SMS", rather than the Android permission
     * string that findByPermission matches. Both return null when nothing matches.
     */
    public Permission findByName(String name) {
        for (Permission permission : Permission.values()) {
            if (TextUtils.equals(permission.name(), name)) {
                return permission;
            }
        }
        return null;
    }

    public Permission findByPermission(String permissionName) {
        for (Permission permission : Permission.values()) {
            if (TextUtils.equals(permission.getPermissionName(), permissionName)) {
                return permission;
            }
        }
        return null;
    }

    /**
     * A null context counts as not granted. Any result other than granted resets the cache to
     * NONE, replacing a DENIED or NEVER recorded earlier.
     */
    public boolean checkGranted(Context context, @NonNull Permission permission) {
        boolean granted = false;
        if (context != null) {
            granted = ContextCompat.checkSelfPermission(context, permission.getPermissionName()) == PackageManager.PERMISSION_GRANTED;
        }
        permission.setState(granted ? PermissionState.GRANTED : PermissionState.NONE);
        return granted;
    }

    /**
     * Returns true only when a system request was launched; a null or already granted permission
     * returns false. The answer reaches the activity later with the given requestCode, and the
     * cache updates only if it is forwarded to onRequestPermissionsResult.
     */
    public boolean request(Activity activity, Permission permission, int requestCode) {
        boolean requested = false;
        if (permission != null) {
            if (!checkGranted(activity, permission)) {
                permission.setState(PermissionState.NONE);
                List<String> permissionList = new ArrayList<>();
                permissionList.add(permission.getPermissionName());
                requested = requestPermissions(activity, permissionList, requestCode);
            } else {
                permission.setState(PermissionState.GRANTED);
            }
        }
        return requested;
    }

    private boolean requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        boolean requested = false;
        if (permissions != null && !permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
            requested = true;
        }
        return requested;
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                // Permission strings not listed in the enum map to null, and handleRequestResult
                // skips them.
                Permission permission = findByPermission(permissions[i]);
                handleRequestResult(context, permission, grantResults[i]);
            }
        }
    }

    /**
     * A denial for which the system no longer offers a rationale is recorded as NEVER, and any
     * other denial as DENIED. A result equal to Integer.MIN_VALUE leaves the state unchanged.
     */
    private void handleRequestResult(Activity activity, Permission permission, int grantResult) {
        if (grantResult != Integer.MIN_VALUE && permission != null) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                permission.setState(PermissionState.GRANTED);
            } else if (!shouldShowRationale(activity, permission)) {
                permission.setState(PermissionState.NEVER);
            } else {
                permission.setState(PermissionState.DENIED);
            }
        }
    }
}
