/*
 * Explains one runtime permission before the user confirms it. onCreate reads the permission name
 * and request code from the intent and resolves the name through PermissionManager. It wires the
 * OK button to PermissionResultClickListener and finishes at once when the permission is unknown
 * or the code is missing. Otherwise showPermissionView inflates a layout for that permission into
 * the container and sets the message. Back is ignored, and onResume starts Appsee according to its
 * configuration.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.AppseeManager;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.BrandConfig.Brand;
import com.meltario.freeway.android.PermissionManager;
import com.meltario.freeway.android.PermissionManager.Permission;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.common.TextFormatter.CaseType;

public class PermissionActivity extends Activity {
    private static final String TAG = LogFormatter.formatMessage(LogModule.COMMON_UI, "PermissionActivity");
    private RelativeLayout permissionContainer;
    private TextView messageView;

    /**
     * Only the three handled permissions produce a view; any other value leaves view null, and the
     * activity finishes.
     */
    private void showPermissionView(Permission permission, int requestCode) {
        View view = null;
        switch (permission) {
            case RECEIVE_SMS:
                // Inflated with no parent and attachToRoot false, then added to
                // permissionContainer below.
                view = LayoutInflater.from(this).inflate(R.layout.include_sms_permission, null, false);
                this.messageView.setText(Html.fromHtml(AppUtils.getStringResource(ResourceIds.dialog_required_sms_permission_message)));
                break;
            case ACCESS_FINE_LOCATION:
                view = LayoutInflater.from(this).inflate(R.layout.include_location_permission, null, false);
                this.messageView.setText(Html.fromHtml(AppUtils.getStringResource(ResourceIds.dialog_required_location_permission_message)));
                break;
            case READ_PHONE_STATE:
                view = LayoutInflater.from(this).inflate(R.layout.include_phone_state_permission, null, false);
                // Request code 1004 gets the plain second-time message; every other code gets the
                // HTML phone-permission message rendered through Html.fromHtml.
                if (requestCode != 1004) {
                    this.messageView.setText(Html.fromHtml(AppUtils.getStringResource(ResourceIds.dialog_required_phone_permission_message)));
                    break;
                }
                this.messageView.setText(AppUtils.getStringResource(ResourceIds.dialog_required_for_second_time_permission));
                break;
        }
        if (view != null) {
            this.permissionContainer.addView(view);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        this.permissionContainer = (RelativeLayout) findViewById(R.id.parent_fl);
        String permissionString = getIntent().getStringExtra("permission");
        // A value of -1 means the extra is missing, which the check below treats as invalid.
        int requestCode = getIntent().getIntExtra("permissionRequestCode", -1);
        Permission permission = parsePermission(permissionString);
        // This must run before showPermissionView, because that method writes into messageView.
        this.messageView = (TextView) findViewById(R.id.tv_permission_msg);
        Button submitButton = (Button) findViewById(R.id.btn_permission_ok);
        // Only the MOBIFONEGO brand relabels the button with the submit string in initial caps.
        if (BrandConfig.brand == Brand.MOBIFONEGO) {
            submitButton.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.submit), CaseType.INITAL_CAPS_CASE));
        }
        // The listener is attached even when the next check finishes the activity.
        submitButton.setOnClickListener(new PermissionResultClickListener(this, permission, requestCode));
        Logger.info(TAG, "oncreate permission is not null " + (permission != null) + " , requestCode " + requestCode);
        // An unknown name (null permission) or a code of -1 or lower closes the screen without
        // showing anything.
        if (permission == null || requestCode <= -1) {
            finish();
        } else {
            showPermissionView(permission, requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppseeManager.getInstance().startByConfig();
    }

    /**
     * Returns whatever PermissionManager maps the name to; a null result is handled in onCreate.
     */
    private Permission parsePermission(String permissionString) {
        return PermissionManager.getInstance().findByName(permissionString);
    }

    /**
     * Left empty so the user must use the OK button.
     */
    @Override
    public void onBackPressed() {
    }
}
