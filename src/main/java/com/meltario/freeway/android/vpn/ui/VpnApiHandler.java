/*
 * Coordinates VPN connection requests between the app's screens and the VPN library through one
 * shared instance. launchVpnFlow connects at once when permission is already granted. Otherwise it
 * shows a heads-up notification or opens DummyActivity, whose base class calls back into
 * connectVpn. connectVpn either shows the device-restart notice or configures the library and asks
 * it to connect, passing this object as the event callback. handleActivityResult then starts the
 * VPN service or reports a cancellation to the stored cancelListener.
 */
package com.meltario.freeway.android.vpn.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.ConnectivityUtil;
import app.core.util.Logger;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.StatusNotifyManager;
import com.meltario.freeway.android.common.HeadsUpType;
import com.meltario.freeway.android.headsup.HeadsUpNotifier;
import com.meltario.freeway.backgroundtask.RunningAppChecker;
import com.meltario.vpn.api.Callback;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.eligibility.EventCallback;
import com.meltario.vpn.eligibility.IntentLauncher;

import java.util.HashMap;
import java.util.Map;

public class VpnApiHandler implements EventCallback {
    /**
     * Created eagerly, so every caller shares one cancelListener and the most recent
     * setCancelListener call replaces the earlier one.
     */
    private static VpnApiHandler INSTANCE = new VpnApiHandler();

    /**
     * May be null; each path that notifies it checks for null first.
     */
    VpnCancelListener cancelListener;
    public static VpnApiHandler getInstance(){
        return INSTANCE;
    }

    public void prepareVpnSettings(PreferenceHelper settings) {
        // The body runs only while the SDK ready flag is unset. Because the flag is set
        // immediately, later calls do nothing.
        if (!sdk.common.ui.util.AppUtils.isReady()) {
            Logger.info("VpnApiHandler","Value is set");
            sdk.common.ui.util.AppUtils.setReady(true);
            Map<String, String> metaData = new HashMap<>();
            // The per-app metadata setting reaches the library as the string "true" or "false".
            metaData.put("perAppMetaDataActiveStatus", String.valueOf(settings.getBooleanValue(PreferenceHelper.PrefKey.IS_PER_APP_META_DATA, true)));
            VpnBase.setPreferenceValues(metaData);
            // The VPN is unpaused only when device-wide mode is on and the SDK reports it is
            // synced.
            if (settings.getBooleanValue(PreferenceHelper.PrefKey.DEVICE_WIDE_VPN, true)) {
                if (sdk.common.ui.util.AppUtils.isSynced()) {
                    VpnBase.setPaused(false);
                }
            }
        }
    }

    public void sendProductMetadata() {
        // Sent on every connect attempt in connectVpn, right after prepareVpnSettings.
        Map<String, String> configs = new HashMap<>();
        configs.put("productName", "FREEWAY");
        VpnBase.setVpnConfigs(configs);
    }

    public void setCancelListener(VpnCancelListener listener){
        this.cancelListener = listener;
    }

    public boolean isDeviceRestartRequired(PreferenceHelper settings) {
        // True only on API 21 while the restart-notice preference is still set.
        // DeviceRestartClickListener clears that preference.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                && settings.getBooleanValue(PreferenceHelper.PrefKey.IS_NEEDED_TO_SHOW_DEVICE_RESTART_MESSAGE,
                true);
    }

    public void showConfirmDialog(DialogHelper dialogHelper, PreferenceHelper settings,String title,
                                  String message) {
        dialogHelper.showOkDialog(title, message,
                526, new DeviceRestartClickListener(this,settings));
    }

    public void launchVpnFlow(Context context, PreferenceHelper settings){
        // If permission is already prepared, it connects directly with request code -1 and no
        // callback or launcher.
        if(VpnBase.isVpnPrepared(context)){
            connectVpn(context,settings,-1,null,null);
        }else {
            // On Android Q and above, when another app is in the foreground, a heads-up
            // notification asks for permission instead of opening an activity.
            if (AppUtils.isAndroidQOrAbove()
                    && !TextUtils.equals(
                    BrandConfig.getVariantValue(context),
                    AppUtils.getForegroundPackage(context))) {
                HeadsUpNotifier.getInstance()
                        .showNotification(context, null,
                                HeadsUpType.HEADSUP_CONFIRM_VPN_PERMISSION);
            }else{
                // In all other cases DummyActivity is started in a new task, which works even when
                // the context is not an activity.
                Intent mIntent = new Intent();
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                mIntent.setComponent(new ComponentName(context.getPackageName(), DummyActivity.class.getName()));
                context.startActivity(mIntent);
            }
        }
    }

    public void notifyCancelled(){
        if(cancelListener!=null)
            cancelListener.onVpnCancelled();
    }

    public void connectVpn(Context context, PreferenceHelper settings, int requestCode,
                           Callback callback, IntentLauncher launcher) {
        Logger.info("VpnApiHandler","connectVpn is called");
        // When the restart notice is due, the VPN library is not called at all.
        if (isDeviceRestartRequired(settings)) {
            // The notice needs a live current activity for its dialog manager. Without one, only
            // the running-app request state is reset.
            if (!AppUtils.isActivityDestroyed(BaseFreewayApplication2.currentActivity)) {
                showConfirmDialog(BaseFreewayApplication2.currentActivity.dialogManager,settings,
                        AppUtils.getStringResource(app.resources.ResourceIds.dialog_header_alert),
                        AppUtils.getStringResource(ResourceIds.restart_device_to_use_sponsored_data)
                );
            } else {
                Injector.<RunningAppChecker>get(RunningAppChecker.class).resetRequestState();
            }
        } else {
            // Settings and product metadata are pushed to the library before it connects with the
            // stored auth token.
            prepareVpnSettings(settings);
            sendProductMetadata();
            VpnBase.connectVpn(context,requestCode, settings.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN,
                    true),this,callback,launcher);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data,Context context) {
        Logger.error("VpnApiHandler","onActivityResult : Request : " + requestCode + "\n"
                + "Result = " + resultCode + "\n" + "Data = " + data);
        // 222 is the request code used when asking for the VPN permission
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                // If permission is granted but there is no network, the service is not started and
                // the request state is reset instead.
                if(ConnectivityUtil.isConnected()) {
                    VpnBase.startVpnService(context);
                    Logger.info("VpnApiHandler","Starting Service from onActivityResult");
                }else
                    Injector.<RunningAppChecker>get(RunningAppChecker.class).resetRequestState();
            } else {
                // Any result other than RESULT_OK counts as a cancellation. The listener is told,
                // and the request state is reset as well.
                if(cancelListener!=null)
                    cancelListener.onVpnCancelled();
                Injector.<RunningAppChecker>get(RunningAppChecker.class).resetRequestState();
            }
        }
    }

    @Override
    public void onEvent() {
        Logger.info("VpnApiHandler","onServiceStarted is called");
        StatusNotifyManager.getInstance().registerListener();
    }

    public interface VpnCancelListener{
        void onVpnCancelled();
    }
}
