/*
 * Base for activities that start the VPN connect or disconnect flow. It loads the stored
 * preferences, sends connection requests through VpnApiHandler with request code 222 and itself as
 * callback and launcher, and forwards activity results there. Subclasses implement the status
 * callbacks. They may also arm finishWhenDone so they close when the VPN is already changing
 * state.
 */
package com.meltario.freeway.android.vpn.ui;

import android.content.Intent;
import android.os.Bundle;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.vpn.api.Callback;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;
import com.meltario.vpn.eligibility.IntentLauncher;

public  abstract class VpnBaseActivity extends BaseActivity implements Callback, IntentLauncher {

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI,"FreewayVpnBaseActivity");

    /**
     * Set by armFinishFlag and used up the first time connectOrDisconnectVpn sees a CONNECTING or
     * DISCONNECTING state.
     */
    private boolean finishWhenDone = false;
    private void startVpnConnection(){
        // featureFlags must already be set by onCreate, because it is passed on as the settings
        // for connectVpn.
        VpnApiHandler.getInstance().connectVpn(this,featureFlags,222,this,this);
    }

    public abstract void onVpnStatusChanged(boolean isVPNConnected);

    public abstract void onVpnPermissionResult(boolean isAlreadyGranted);

    public abstract void onVpnLoadingChanged(boolean change);

    public abstract void checkBuildExpiry();

    public abstract void onVpnDisconnected();

    public abstract void onVpnFailed();

    public void setCancelListener(VpnApiHandler.VpnCancelListener listener){
        VpnApiHandler.getInstance().setCancelListener(listener);
    }

    public void afterResume(){
        VpnApiHandler.getInstance().notifyCancelled();
    }

    public void connectOrDisconnectVpn() {
        Logger.info(TAG,"connectOrDisConnectVpn");
        VpnState state = VpnBase.getVpnState();
        // IDLE and any state not listed below start a connection, and CONNECTED disconnects.
        if (state == VpnState.IDLE) {
            startVpnConnection();
        } else if (state == VpnState.CONNECTING || state == VpnState.DISCONNECTING) {
            // A VPN still changing state only finishes the activity when armed. The flag is reset
            // so this happens only once.
            if (finishWhenDone) {
                Logger.info(TAG, "finishing SmbvpnBaseActivity");
                finishWhenDone = false;
                finish();
            }
        } else if (state == VpnState.CONNECTED) {
            VpnBase.disconnectVpn();
        } else {
            startVpnConnection();
        }
    }

    protected void armFinishFlag(){
        finishWhenDone = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VpnApiHandler.getInstance().handleActivityResult(requestCode,resultCode,data,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before connectOrDisconnectVpn, as DummyActivity
        // does, or featureFlags is not yet loaded.
        featureFlags = Injector.get(PreferenceHelper.class);
    }
}
