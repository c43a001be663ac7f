/*
 * On click, returns RESULT_OK to the caller with a flag marking the result as coming from the
 * permission screen, the permission's enum name and the request code, then finishes the activity.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meltario.freeway.android.PermissionManager;

class PermissionResultClickListener implements View.OnClickListener {
    final PermissionActivity activity;
    final PermissionManager.Permission permission;
    final int requestCode;

    PermissionResultClickListener(PermissionActivity activity, PermissionManager.Permission permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("isFromPermission", true);
        // Stores the enum's name(), which the receiver can turn back into the constant with
        // valueOf.
        data.putExtra("permission", permission.name());
        data.putExtra("permissionRequestCode", requestCode);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
