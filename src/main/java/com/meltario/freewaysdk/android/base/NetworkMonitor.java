/*
 * Watches connectivity broadcasts, turns the active network into an immutable NetworkState
 * snapshot and passes real changes to listeners. The constructor that takes a Context registers
 * this receiver. Each broadcast, or a call to refresh, queries ConnectivityManager. When the
 * result differs from lastState, it goes to a single-thread executor, which posts a
 * NotifyListenersTask to the main looper. The listener list and preferMobile are static, so every
 * instance shares them, including a disabled one built with no arguments.
 */
package com.meltario.freewaysdk.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.CommonUtils;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Monitors the network connectivity changes and notifies to
 * {@link NetworkMonitor.NetworkListener}
 *
 */
public class NetworkMonitor extends BroadcastReceiver implements Injector.Component {
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, Utils.decryptHexXor(""));
    private NetworkState lastState;
    private Context context;

    private PreferenceStore preferenceStore;
    /**
     * Shared by all instances and read by NotifyListenersTask on the main thread.
     */
    static List<NetworkListener> listeners = new ArrayList<>();
    private boolean disabled = false;
    private static boolean preferMobile;

    /**
     * One worker thread, so change tasks reach the main looper in the order onReceive queued them.
     */
    private final Executor callbackExecutor = Executors.newSingleThreadExecutor();

    public NetworkMonitor(Context context) {
        this.context = context;
        registerReceiver(context);
    }

    /**
     * Returns null for a null Context or a disabled instance. A missing, unavailable or unmatched
     * network gives NO_CONNECTION, and a network still connecting gives CONNECTING, both with type
     * -4. Only CONNECTED carries a real type.
     */
    public NetworkState queryNetworkState(Context context, boolean shouldQueryCarrierInfo) {
        if (context == null || disabled) {
            return null;
        }

        NetworkState state;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            Logger.info(TAG, "");
            state = new NetworkState(ConnectionStatus.NO_CONNECTION, -4, shouldQueryCarrierInfo);
        } else if (activeNetworkInfo.isConnected()) {
            Logger.info(TAG, "");

            // The roaming flag lives on the shared CONNECTED constant, which is why NetworkState
            // copies it when it is built.
            ConnectionStatus status = ConnectionStatus.CONNECTED;

            // Type 0 is ConnectivityManager.TYPE_MOBILE; with preferMobile on, a mobile network is
            // reported as roaming, otherwise the platform's roaming flag is used.
            if (preferMobile && activeNetworkInfo.getType() == 0) {
                status.setRoaming(preferMobile);
            } else {
                status.setRoaming(activeNetworkInfo.isRoaming());
            }
            // When Utils.isModeEnabled() is true, every connection is reported as type 0, which
            // also makes NetworkState look up carrier info.
            int networkType = Utils.isModeEnabled() ? 0 : activeNetworkInfo.getType();
            state = new NetworkState(status, networkType, shouldQueryCarrierInfo);
        } else if (activeNetworkInfo.isConnectedOrConnecting()) {
            Logger.info(TAG, "");
            state = new NetworkState(ConnectionStatus.CONNECTING, -4, shouldQueryCarrierInfo);
        } else {
            Logger.info(TAG, "");
            state = new NetworkState(ConnectionStatus.NO_CONNECTION, -4, shouldQueryCarrierInfo);
        }

        return state;
    }

    /**
     * queryNetworkState sets roaming only on CONNECTED, so other constants keep whatever value was
     * last set on them.
     */
    public enum ConnectionStatus {
        NO_CONNECTION, CONNECTED, CONNECTING, NOT_CONNECTED;

        boolean roaming = false;

        public void setRoaming(boolean roaming) {
            this.roaming = roaming;
        }

        public boolean isRoaming() {
            return roaming;
        }
    }

    /**
     * Listens for both connectivity and Wi-Fi state actions, so one change can arrive twice;
     * onReceive drops the repeat when the states are equal. A null Context registers nothing.
     */
    private void registerReceiver(Context context) {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void initialize() {
        preferenceStore = Injector.get(PreferenceStore.class);
    }

    /**
     * Dispatches only CONNECTED, NO_CONNECTION or NOT_CONNECTED states that differ from lastState
     * by equals. A CONNECTING state neither dispatches nor updates lastState, so going CONNECTED,
     * then CONNECTING, then the same CONNECTED state gives no second callback.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) return;

        CommonUtils.logIntent(intent);
        NetworkState state = getNetworkState(context);
        if (state != null) {
            ConnectionStatus status = state.status;

            if (status == ConnectionStatus.CONNECTED || status == ConnectionStatus.NO_CONNECTION || status == ConnectionStatus.NOT_CONNECTED) {
                if (lastState == null || !lastState.equals(state)) {
                    lastState = state;
                    NetworkChangeTask runnable = new NetworkChangeTask(intent, state);
                    callbackExecutor.execute(runnable);
                }
            }
        }
    }


    /**
     * Skips the forced lookup, so CarrierInfo is filled only for type TYPE_MOBILE.
     */
    public NetworkState getNetworkState(Context context) {
        return queryNetworkState(context, false);
    }

    class NetworkChangeTask implements Runnable {

        Intent intent;
        NetworkState state;

        private NetworkChangeTask(Intent intent, NetworkState state) {
            this.intent = intent;
            this.state = state;
        }

        @Override
        public void run() {
            // Listeners are therefore called on the main thread.
            new Handler(Looper.getMainLooper()).post(new NotifyListenersTask(this));
        }
    }

    /**
     * Equality covers type, status, the copied roaming flag and carrier info, and it is how
     * onReceive decides whether a change is real.
     */
    public class NetworkState {
        private final ConnectionStatus status;
        private final int networkType;
        private final boolean roaming;
        private final CarrierInfo carrierInfo;

        public NetworkState(ConnectionStatus status, int networkType, boolean shouldQueryCarrierInfo) {
            this.status = status;
            this.networkType = networkType;
            this.roaming = status.isRoaming();

            // Codes are read through AppContext, not the caller's Context. If either array is null
            // or empty, carrierInfo stays null; otherwise entries 0 and 1 of each array fill the
            // MCC and MNC fields.
            if (this.networkType == ConnectivityManager.TYPE_MOBILE || shouldQueryCarrierInfo) {
                String[] networkMccMnc = Utils.getNetworkMccMnc(AppContext.getContext());
                String[] simMccMnc = Utils.getSimMccMnc(AppContext.getContext());

                if (networkMccMnc == null || networkMccMnc.length <= 0 || simMccMnc == null || simMccMnc.length <= 0) {
                    Logger.error(TAG, "");
                    carrierInfo = null;
                } else {
                    carrierInfo = new CarrierInfo(networkMccMnc[0], networkMccMnc[1], simMccMnc[0], simMccMnc[1], status.isRoaming());
                }
            } else {
                carrierInfo = null;
            }
        }

        public int getNetworkType() {
            return networkType;
        }

        public CarrierInfo getCarrierInfo() {
            return carrierInfo;
        }

        public class CarrierInfo {

            public final String mcc, mnc, simMcc, simMnc;
            public final boolean roaming;

            public CarrierInfo(String mcc, String mnc, String simMcc, String simMnc, boolean roaming) {
                this.mcc = mcc;
                this.mnc = mnc;
                this.simMcc = simMcc;
                this.simMnc = simMnc;
                this.roaming = roaming;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if ((o == null) || !(o instanceof CarrierInfo)) return false;

                CarrierInfo that = (CarrierInfo) o;

                // TextUtils.equals treats two null codes as equal.
                return roaming == that.roaming &&
                        TextUtils.equals(mcc, that.mcc) &&
                        TextUtils.equals(mnc, that.mnc) &&
                        TextUtils.equals(simMcc, that.simMcc) &&
                        TextUtils.equals(simMnc, that.simMnc);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || !(o instanceof NetworkState)) return false;

            NetworkState that = (NetworkState) o;

            // A null carrierInfo on both sides matches; a null on one side only does not.
            return  (this.networkType == that.networkType && this.status == that.status && this.roaming == that.roaming ) &&
                    (this.carrierInfo != null ? this.carrierInfo.equals(that.carrierInfo) : that.carrierInfo == null);
        }

        public ConnectionStatus getStatus() {
            return status;
        }
    }

    /**
     * Interface for notifying the listeners about the connection state changes
     */
    public interface NetworkListener {

        /**
         * Notified when network state changes
         *
         * @param intent the intent that triggered the change
         * @param state  contains information about the current network state
         */
        void onNetworkChanged(Intent intent, NetworkState state);
    }

    public void addListener(NetworkListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(NetworkListener listener) {
        if (listeners.contains(listener)) listeners.remove(listener);
    }

    /**
     * Sets the static preferMobile, then re-runs onReceive with an empty Intent. Listeners hear of
     * it only if the new state differs from lastState, and that empty Intent is what they receive.
     */
    public void refresh(Context context, boolean preferMobileEnabled) {
        this.preferMobile = preferMobileEnabled;
        onReceive(context, new Intent());
    }

    public NetworkMonitor() {
        // Disabled instance: queryNetworkState always returns null
        disabled = true;
    }
}
