package com.meltario.freeway.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import app.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NetworkStateListener extends BroadcastReceiver {
    /**
     * A single thread runs the delayed dispatches one at a time.
     */
    private static final ScheduledExecutorService dispatcher = Executors.newSingleThreadScheduledExecutor();
    /**
     * Iterated on the main thread by NotifyNetworkListenersTask. addListener skips duplicates.
     */
    static List<NetworkChangeListener> listeners = new ArrayList<>();
    private static ScheduledFuture<?> pendingDispatch;

    /**
     * Adds a network change listener.
     *
     * @param listener A class implemented the interface listener.
     */
    public static void addListener(NetworkChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a network change listener.
     *
     * @param listener A class implemented the interface listener.
     */
    public static void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        CommonUtils.logIntent(intent);
        // Debounce: each broadcast cancels the pending dispatch and reschedules it. A burst of
        // broadcasts less than 3 seconds apart yields one notification carrying the last intent.
        if (pendingDispatch != null) {
            pendingDispatch.cancel(true);
        }
        pendingDispatch = dispatcher.schedule(new IntentDispatchTask(intent), 3, TimeUnit.SECONDS);
    }

    /**
     * Finds current network state.
     *
     * @param context The context of current activity.
     * @return The status of network.
     */
    public static NetworkState getNetworkState(Context context) {
        // A null active network means no connection, with type -4.
        NetworkInfo net = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Determines if network is on wifi connection.
        boolean isWifi = false;
        boolean isRoaming = false;
        if (net != null) {
            isWifi = (net.getType() == ConnectivityManager.TYPE_WIFI);
            isRoaming = net.isRoaming();
        }
        NetworkState networkState;
        // A network that is available but neither connected nor connecting also maps to
        // NO_CONNECTION, so NOT_CONNECTED is never produced here.
        if (net == null || (!net.isAvailable())) {
            networkState = new NetworkState(ConnectionState.NO_CONNECTION, -4);
        } else if (net.isConnected()) {
            // Only CONNECTED carries the real network type. Every other state uses -4.
            networkState = new NetworkState(ConnectionState.CONNECTED, net.getType());
        } else if (net.isConnectedOrConnecting()) {
            networkState = new NetworkState(ConnectionState.CONNECTING, -4);
        } else {
            networkState = new NetworkState(ConnectionState.NO_CONNECTION, -4);
        }
        // Wifi and roaming come from the active network even when it is not connected.
        networkState.setWifi(isWifi);
        networkState.setRoaming(isRoaming);
        return networkState;
    }

    public interface NetworkChangeListener {
        /**
         * Handles network connection notification.
         *
         * @param intent The intent that causes this event.
         */
        void onNetworkChanged(Intent intent, NetworkState networkState);
    }

    public enum ConnectionState {
        /**
         * Indicates there is no access to a network.
         */
        NO_CONNECTION,

        /**
         * Indicates the active network is connected.
         */
        CONNECTED,

        /**
         * Indicates the active network is in the process of connecting.
         */
        CONNECTING,

        /**
         * Indicates that the active network is not connected.
         */
        NOT_CONNECTED
    }

    /**
     * State and type are fixed at construction. Wifi and roaming are set afterward.
     */
    public static class NetworkState {
        private final ConnectionState state;
        private final int type;
        private boolean wifi;
        private boolean roaming;

        /***
         * Constructor.
         * @param state {@link ConnectionState}
         * @param type Network type, or -4 when there is no usable connection.
         */
        public NetworkState(ConnectionState state, int type) {
            this.state = state;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public boolean isRoaming() {
            return roaming;
        }

        private void setRoaming(boolean roaming) {
            this.roaming = roaming;
        }

        public ConnectionState getState() {
            return state;
        }

        /***
         * Sets whether the current network is wifi.
         */
        public void setWifi(boolean localWifi) {
            wifi = localWifi;
        }

        public boolean isWifi() {
            return wifi;
        }
    }

    class IntentDispatchTask implements Runnable {
        Intent intent;

        private IntentDispatchTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            // Hands off from the dispatcher thread to the main looper, so listeners never run on
            // the executor.
            new Handler(Looper.getMainLooper()).post(new NotifyNetworkListenersTask(this));
        }
    }
}
