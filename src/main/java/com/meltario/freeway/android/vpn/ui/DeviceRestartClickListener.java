/*
 * Handles the OK button of the device-restart notice that VpnApiHandler shows on Lollipop. It
 * clears the stored restart-notice preference, tells any registered cancel listener the VPN
 * attempt ended, and resets the running-app checker's request state.
 */
package com.meltario.freeway.android.vpn.ui;

import android.view.View;

import app.binding.Injector;

import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.backgroundtask.RunningAppChecker;

class DeviceRestartClickListener implements DialogHelper.DialogClickListener {

    final VpnApiHandler vpnHandler;
    final PreferenceHelper settings;

    DeviceRestartClickListener(VpnApiHandler mVpnApiHandler, PreferenceHelper mSettings){
        vpnHandler = mVpnApiHandler;
        settings = mSettings;
    }

    @Override
    public void onClick(View view) {
        // With this preference cleared, isDeviceRestartRequired returns false, so later connect
        // attempts skip the notice.
        settings.setBoolean(PreferenceHelper.PrefKey.IS_NEEDED_TO_SHOW_DEVICE_RESTART_MESSAGE,false,true);
        if (vpnHandler.cancelListener != null)
            vpnHandler.cancelListener.onVpnCancelled();
        Injector.<RunningAppChecker>get(RunningAppChecker.class).resetRequestState();
    }
}
