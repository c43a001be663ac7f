/*
 * Hosts the VPN permission flow when it is opened from outside a screen. On creation it arms the
 * finish flag, reads two extras on Android Q and above, and runs connectOrDisconnectVpn from the
 * base class. When the VPN library needs the system permission screen, launchForResult either
 * opens that screen directly or first shows a confirmation dialog. The dialog's OK and Cancel
 * listeners read and change the dialog and shouldDismissOnPause fields. Any result from the
 * permission screen ends the activity through completeAndFinish.
 */
package com.meltario.freeway.android.vpn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.context.AppContext;
import app.core.util.LogFormatter;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.NetworkUtils;

public class DummyActivity extends VpnBaseActivity {
    /**
     * Created in launchForResult. It stays null when the dialog is skipped, and onPause then
     * leaves the activity running.
     */
    Dialog dialog;
    /**
     * Defaults to true and is replaced only on Android Q and above, from the needToShowDialog
     * extra.
     */
    private boolean showDialog = true;

    /**
     * Cleared just before the system permission screen opens. The pause that screen causes then
     * neither dismisses the dialog nor finishes this activity.
     */
    boolean shouldDismissOnPause = true;

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI,"DummyActivity");


    /**
     * Used by the Cancel listener and after every activity result, so each way out of the flow
     * sets the notification-OK flag.
     */
    final void completeAndFinish(){
        AppUtils.AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.setFlagValue(true);
        finish();
    }

    @Override
    public void onComplete() {
        AppUtils.AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.setFlagValue(true);
        completeAndFinish();
    }

    @Override
    public void onVpnStatusChanged(boolean isVPNConnected) {

    }

    @Override
    public void onVpnPermissionResult(boolean isAlreadyGranted) {

    }

    @Override
    public void onVpnLoadingChanged(boolean change) {

    }

    @Override
    public void checkBuildExpiry() {

    }

    @Override
    public void onVpnDisconnected() {

    }

    @Override
    public void onVpnFailed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class passes the result to VpnApiHandler first. This activity then finishes
        // whether or not permission was granted.
        super.onActivityResult(requestCode, resultCode, data);
        completeAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        armFinishFlag();
        if (AppUtils.isAndroidQOrAbove()) {
            // A missing extra gives 0, and only positive ids cancel a notification. For example,
            // id 7 cancels notification 7, while 0 cancels nothing.
            showDialog = getIntent().getBooleanExtra("needToShowDialog",true);
            int notificationId = getIntent().getIntExtra("notificationId", 0);
            if (notificationId > 0) {
                AppUtils.cancelNotification(AppContext.getContext(), notificationId);
            }
        }
        connectOrDisconnectVpn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If the user leaves while the confirmation dialog is still up, the dialog is closed and
        // the activity finishes instead of staying behind.
        if (dialog != null && shouldDismissOnPause) {
            dialog.dismiss();
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no view consumes ends the activity.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public void launchForResult(Intent mIntent, Activity activity, int requestCode){
        // Without the dialog, the permission screen starts at once. shouldDismissOnPause is
        // cleared first so the pause it causes does not end the activity.
        if(!showDialog){
            shouldDismissOnPause  = false;
            AppUtils.AppFlag.IS_SYSTEM_DIALOG_CONTINUE.setFlagValue(true);
            activity.startActivityForResult(mIntent,requestCode);
            return;
        }
        shouldDismissOnPause = true;
        // The dialog is built on the activity passed in, not necessarily on this one.
        dialog  = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_vpn_connect);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle=(TextView)dialog.findViewById(R.id.tv_vpn_connect_header);
        TextView tvMessage=(TextView)dialog.findViewById(R.id.tv_connect_vpn_message);
        Button btnOk=(Button)dialog.findViewById(R.id.btn_ok);
        Button btnCancel=(Button)dialog.findViewById(R.id.btn_cancel);
        tvMessage.setText(AppUtils.getStringResource(ResourceIds.connect_vpn_confirm_message));
        tvTitle.setTypeface(NetworkUtils.bodyTypeface);
        tvMessage.setTypeface(NetworkUtils.bodyTypeface);
        btnOk.setTypeface(NetworkUtils.captionTypeface);
        btnCancel.setTypeface(NetworkUtils.captionTypeface);
        // OK later starts this same intent with the same requestCode, so the result comes back
        // under the code the library chose.
        btnOk.setOnClickListener(new OkClickListener(this,activity,mIntent,requestCode));
        btnCancel.setOnClickListener(new CancelClickListener(this));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
