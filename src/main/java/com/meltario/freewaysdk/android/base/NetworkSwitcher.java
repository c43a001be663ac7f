/*
 * Decides when the process should move from Wi-Fi to cellular data, and binds or unbinds the
 * process to a requested network. initialize must run first: it sets the monitor, context,
 * ConnectivityManager and main-thread handler that the other methods use. updateNetwork registers
 * a NetworkRequestCallback, which binds the process when a network appears, records activeNetwork
 * and reports to the caller's listener at most once. wwanAlreadyDetected and savedMccMnc stop
 * repeated switches until the SIM codes change or the cache is cleared.
 */
package com.meltario.freewaysdk.android.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkSwitcher implements Injector.Component {
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "NetworkCapabilityManager");

    /**
     * Set once a cellular request has bound the process; while it is set, a switch also needs a
     * SIM code change.
     */
    private boolean wwanAlreadyDetected;
    private String[] savedMccMnc;
    private NetworkMonitor connectionMonitor;
    private NetworkRequestCallback networkCallback;
    private Handler handler;
    /**
     * Starts as null, which differs from NONE, so the first reset runs the unbind.
     */
    private NetworkType activeNetwork;
    private Context context;
    private ConnectivityManager connectivityManager;

    /**
     * Checks if device MCC-MNC changed or not
     */
    private boolean isMccMncChanged() {
        // Counts as changed unless both arrays are non-null, non-empty, the same length and equal
        // entry by entry. For example, saved [a, b] and current [a, c] stop at index 1 with true.
        // With nothing saved yet, the result is a change. A change saves the current codes and
        // clears wwanAlreadyDetected.
        String[] currentMccMnc = Utils.getSimMccMnc(context);

        boolean isChangedDetected = true;
        if (savedMccMnc != null && currentMccMnc != null && savedMccMnc.length > 0 && currentMccMnc.length > 0 && savedMccMnc.length == currentMccMnc.length) {
            for (int i = 0; i < savedMccMnc.length; i++) {
                // Each pass overwrites the flag, so the result is false only when every entry
                // matched.
                isChangedDetected = !TextUtils.equals(savedMccMnc[i], currentMccMnc[i]);
                if (isChangedDetected) {
                    break;
                }
            }
        }

        if (isChangedDetected) {
            wwanAlreadyDetected = false;
            savedMccMnc = currentMccMnc;
        }

        String messageFormat = "isChangedDetected = %s, SavedMccMnc = %s, CurrentMccMnc = %s";
        Logger.info(TAG, "", "" + String.format(Locale.ENGLISH, messageFormat, isChangedDetected, Arrays.toString(savedMccMnc), Arrays.toString(currentMccMnc)));

        return isChangedDetected;
    }

    /**
     * @return true if cellular data is enabled.
     */
    private boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = false; // Assume disabled
        TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int simStatus = telephonyService.getSimState();

        // Only a ready SIM is checked; any other state, or any failure of the reflective call
        // below, leaves data reported as disabled.
        if (simStatus == TelephonyManager.SIM_STATE_READY) {
            try {
                Class telephonyClass = Class.forName(connectivityManager.getClass().getName());
                Method mobileDataEnabledMethod = telephonyClass.getDeclaredMethod("getMobileDataEnabled");
                mobileDataEnabledMethod.setAccessible(true);
                mobileDataEnabled = (Boolean) mobileDataEnabledMethod.invoke(connectivityManager);
            } catch (Exception ex) {
                Logger.error(TAG, "", "isMobileDataEnabled() Exception: " + ex);
            }
        }
        Logger.info(TAG, "", "isMobileDataEnabled: " + mobileDataEnabled);
        return mobileDataEnabled;
    }

    /**
     * Returns true if conditions are matched to switch to WWAN network
     */
    public boolean shouldSwitchToWWANNetwork() {
        // Stays false until initialize has set connectionMonitor. Otherwise a switch needs Wi-Fi,
        // airplane mode off and mobile data on, plus a SIM code change once cellular has been
        // used.
        boolean shouldSwitch = false;
        if (connectionMonitor != null) {
            NetworkMonitor.NetworkState lastState = connectionMonitor.getNetworkState(context);
            // A disabled monitor returns a null state, which counts as not Wi-Fi.
            boolean isNetworkTypeWifi = lastState != null && lastState.getNetworkType() == ConnectivityManager.TYPE_WIFI;
            boolean isMobileDataEnabled = !isAirplaneModeOn(context) && isMobileDataEnabled();
            Logger.info(TAG, "", "shouldSwitchToWWANNetwork:: mWWANAlreadyDetected = " + wwanAlreadyDetected + ", isNetworkTypeWifi = " + isNetworkTypeWifi + ", isMobileDataEnabled = " + isMobileDataEnabled);
            if (wwanAlreadyDetected) {
                // savedMccMnc is refreshed only on this branch, while wwanAlreadyDetected is set.
                boolean isMccMncChanged = isMccMncChanged();
                Logger.info(TAG, "", "shouldSwitchToWWANNetwork:: isMccMncChanged = " + isMccMncChanged);
                shouldSwitch = isNetworkTypeWifi && isMobileDataEnabled && isMccMncChanged;
            } else {
                shouldSwitch = isNetworkTypeWifi && isMobileDataEnabled;
            }
        }
        Logger.info(TAG, "", "shouldSwitchToWWANNetwork:: shouldSwitchToWWANNetwork = " + shouldSwitch);
        return shouldSwitch;
    }

    /**
     * Acts when activeNetwork is anything but NONE. It clears the process network with the API for
     * the running SDK, marks NONE, then unregisters and drops the current callback.
     */
    @SuppressLint("NewApi")
    private void resetNetworkPreference(NetworkListener networkListener, boolean useHandler) {
        Logger.info(TAG, "", "resetNetworkPreference:: mActiveNetwork = " + activeNetwork);
        if (activeNetwork != NetworkType.NONE) {
            Logger.info(TAG, "", "resetNetworkPreference:: resetting to default Network");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
            activeNetwork = NetworkType.NONE;

            if (networkCallback != null) {
                networkCallback.unregister();
                networkCallback = null;
            }
        }
    }

    /**
     * Asks for any network with cellular transport and no extra capabilities, unless cellular is
     * already active.
     */
    public void setMobileNetwork(NetworkListener listener, boolean useHandler) {
        Logger.info(TAG, "", "setMobileNetwork:: mActiveNetwork = " + activeNetwork);
        if (activeNetwork != NetworkType.WWAN) {
            Logger.info(TAG, "", "setMobileNetwork:: Updating Mobile Network");
            updateNetwork(NetworkType.WWAN, new int[]{}, new int[]{NetworkCapabilities.TRANSPORT_CELLULAR}, listener, useHandler);
        }
    }


    /**
     * Returns whether the device is in airplane mode
     *
     * @return 'true' if device is in 'Airplane mode' else returns 'false'
     */
    public boolean isAirplaneModeOn(Context context) {
        // Reads the System setting before Jelly Bean MR1 and the Global one after; a missing value
        // counts as off.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0 : Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public void releaseNetwork() {
        requestDefaultNetwork(null, false);
    }

    /**
     * Null arrays are never iterated on the NONE path.
     */
    public void requestDefaultNetwork(NetworkListener networkListener, boolean useHandler) {
        updateNetwork(NetworkType.NONE, null, null, networkListener, useHandler);
    }

    final void notifyListener(NetworkListener networkListener, NetworkType activeNetwork, boolean isNetworkAvailable) {
        if (networkListener != null) {
            networkListener.onNetworkChanged(activeNetwork, isNetworkAvailable);
        }
    }

    /**
     * Does nothing while handler is null, as before initialize.
     */
    private void notifyListenerOnHandler(NetworkListener networkListener, Handler handler, NetworkType activeNetwork, boolean isNetworkAvailable) {
        if (handler != null) {
            NetworkChangeTask notifyListenerTask = new NetworkChangeTask(this, networkListener, activeNetwork, isNetworkAvailable);
            handler.post(notifyListenerTask);
        }
    }

    /**
     * Clearing the flag means the next switch check no longer waits for a SIM code change.
     */
    public void resetAndClearCachedInfo() {
        releaseNetwork();
        wwanAlreadyDetected = false;
        Logger.info(TAG, "", "resetAndClearCachedInfo:: mWWANAlreadyDetected = " + wwanAlreadyDetected);
    }

    /**
     * Any type other than NONE needs non-null capabilities and transportTypes, since both are
     * iterated. Below Lollipop such a request does nothing and no listener is told.
     */
    @SuppressLint("NewApi")
    private void updateNetwork(NetworkType preferredNetwork, int[] capabilities, int[] transportTypes, NetworkListener listener, boolean useHandler) {
        String msgFormat = "preferredNetwork = %s, capabilities = %s, transportTypes = %s, networkListener = %s";
        String message = String.format(Locale.ENGLISH, msgFormat, preferredNetwork, Arrays.toString(capabilities), Arrays.toString(transportTypes), listener);
        Logger.info(TAG, "", "updateNetwork:: " + message);
        if (preferredNetwork == NetworkType.NONE) {
            resetNetworkPreference(listener, useHandler);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                for (int capability : capabilities) {
                    builder.addCapability(capability);
                }
                for (int transportType : transportTypes) {
                    builder.addTransportType(transportType);
                }

                // The old callback's timeout is cancelled and its listener cleared before it is
                // replaced.
                if(networkCallback != null){
                    networkCallback.unregister();
                }
                // The constructor schedules the timeout, so the timer starts before requestNetwork
                // is called.
                networkCallback = new NetworkRequestCallback(preferredNetwork, useHandler, listener);
                connectivityManager.requestNetwork(builder.build(), networkCallback);
            }
        }
    }

    @Override
    public void initialize() {
        connectionMonitor = Injector.get(NetworkMonitor.class);
        context = AppContext.getContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * One instance per request. It holds the target type, the listener and how to reach it, a
     * 5-second timeout on its own scheduler, and a counter that caps notifications at one. It
     * writes the outer activeNetwork and wwanAlreadyDetected.
     */
    @SuppressLint("NewApi")
    public class NetworkRequestCallback extends ConnectivityManager.NetworkCallback {
        final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "NetworkCapabilityManager.NetworkCallback");
        final NetworkSwitcher outer = NetworkSwitcher.this;
        private AtomicInteger notifyCount = new AtomicInteger();
        private NetworkType preferredNetwork;
        private boolean useHandler;
        private NetworkListener networkListener;
        private final int timeoutSeconds = 5;
        private ScheduledExecutorService timeoutExecutor;
        private Future<?> timeoutTask;

        boolean timedOut;

        /**
         * Cancels the timeout, then binds the whole process to the network. A bind failure clears
         * the cellular flag and resets to the default. The listener hears only when activeNetwork
         * differs from the preferred type: true after a bind, false after a failed one.
         */
        @Override
        public void onAvailable(Network network) {
            Logger.info(TAG, "", "onAvailable:: network = " + network);
            if (timeoutTask != null) {
                timedOut = true;
                timeoutTask.cancel(true);
            }
            boolean isInternetAvailable = false;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectivityManager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
                isInternetAvailable = true;
                if (preferredNetwork == NetworkType.WWAN) {
                    wwanAlreadyDetected = true;
                }
                Logger.info(TAG, "", "onAvailable:: mActiveNetwork = " + activeNetwork + ", preferredNetwork = " + preferredNetwork);
            } catch (IllegalStateException e) {
                Logger.error(TAG, "", "onAvailable:: Error = " + e);
                wwanAlreadyDetected = false;
                // After this reset activeNetwork is NONE, so the failure report carries NONE.
                resetNetworkPreference(networkListener, useHandler);
            }
            if (activeNetwork != preferredNetwork) {
                if (isInternetAvailable) {
                    activeNetwork = preferredNetwork;
                }
                notifyResult(isInternetAvailable);
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            Logger.info(TAG, "", "onCapabilitiesChanged:: network = " + network);
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            Logger.info(TAG, "", "onLinkPropertiesChanged:: network = " + network);
            super.onLinkPropertiesChanged(network, linkProperties);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            Logger.info(TAG, "", "onLosing:: network = " + network);
            super.onLosing(network, maxMsToLive);
        }

        /**
         * Loss clears the cellular flag, returns to the default network and reports false, unless
         * this request has already reported.
         */
        @Override
        public void onLost(Network network) {
            Logger.info(TAG, "", "onLost:: network = " + network);
            super.onLost(network);
            wwanAlreadyDetected = false;
            resetNetworkPreference(networkListener, useHandler);
            notifyResult(false);
        }

        private NetworkRequestCallback(NetworkType preferredNetwork, boolean useHandler, NetworkListener networkListener) {
            this.preferredNetwork = preferredNetwork;
            this.useHandler = useHandler;
            this.networkListener = networkListener;
            scheduleTimeout();
        }

        /**
         * A new instance has no scheduler, so each request gets its own; only unregister shuts it
         * down.
         */
        private void scheduleTimeout() {
            if (timeoutExecutor == null || timeoutExecutor.isShutdown()) {
                timeoutExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            timeoutTask = timeoutExecutor.schedule(new TimeoutTask(this), timeoutSeconds, TimeUnit.SECONDS);
        }

        /**
         * Clears the listener so later results reach no one. Any exception from unregistering, as
         * for a callback already removed, is only logged.
         */
        protected void unregister() {
            Logger.info(TAG, "", "unregister:: networkListener = " + networkListener);
            if (timeoutTask != null) {
                timedOut = true;
                timeoutTask.cancel(true);
                timeoutExecutor.shutdown();
            }
            networkListener = null;
            try {
                connectivityManager.unregisterNetworkCallback(this);
            } catch (IllegalArgumentException e) {
                Logger.info(TAG, "", "Error while unregistering callback. Exception: " + e);
            } catch (Exception e) {
                Logger.info(TAG, "", "Error while unregistering callback. Exception: " + e);
            }
        }

        // Notifies the listener only once per request
        final void notifyResult(boolean isInternetAvailable) {
            // The reported type is the outer activeNetwork at call time, not preferredNetwork.
            int currentCount = notifyCount.get();
            if (currentCount < 1) {
                notifyCount.getAndIncrement();
                if (useHandler) {
                    notifyListenerOnHandler(networkListener, handler, activeNetwork, isInternetAvailable);
                } else {
                    notifyListener(networkListener, activeNetwork, isInternetAvailable);
                }
            }
        }
    }
}
