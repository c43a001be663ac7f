package app.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.context.AppContext;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ConnectivityUtil {

    private static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.JUTIL, "ConnectivityUtil");
    private static final ConnectivityReceiver receiver = new ConnectivityReceiver();

    /**
     * Checks only that the active network is available, not that it is connected; getNetworkState
     * gives the finer state.
     */
    public static boolean isConnected() {
        Context context = AppContext.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean available = info != null && info.isAvailable();
        return available;
    }

    /**
     * This method determines current state of the network connection.
     *
     * @param context
     *            to use
     * @return current state of the network connection.
     */
    public static NetworkState getNetworkState(Context context) {
        // NOT_CONNECTED is left only when the network is available but neither connected nor
        // connecting.
        NetworkState networkState = NetworkState.NOT_CONNECTED;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            networkState = NetworkState.NO_CONNECTION;
        } else if (info.isConnected()) {
            networkState = NetworkState.CONNECTED;
        } else if (info.isConnectedOrConnecting()) {
            networkState = NetworkState.CONNECTING;
        }
        // Enum constants are single shared instances, so these setters overwrite what every
        // earlier holder of the same constant sees.
        if (info != null) {
            networkState.setMobile(info.getType() == ConnectivityManager.TYPE_MOBILE);
            networkState.setRoaming(info.isRoaming());
        }
        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Operator details are set only when a telephony service is returned. Otherwise the
        // constant keeps whatever an earlier call stored.
        if (telMan != null) {
            networkState.setOperatorName(telMan.getNetworkOperatorName());
            networkState.setOperatorCodes(telMan.getNetworkOperator());
        }
        return networkState;
    }

    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info;
    }

    /**
     * Available network states
     */
    public enum NetworkState {

        NO_CONNECTION, CONNECTED, CONNECTING, NOT_CONNECTED;

        /**
         * True - mobile network; false - any other network.
         */
        private boolean mobile = false;

        /**
         * Roaming state
         */
        private boolean roaming = false;

        /**
         * Operator name
         */
        private String operatorName;

        /**
         * Operator codes
         */
        private String[] operatorCodes;

        /**
         * @return the roaming
         */
        public boolean isRoaming() {
            return roaming;
        }

        /**
         * @return the mobile
         */
        public boolean isMobile() {
            return mobile;
        }

        /**
         * @param mobile
         *            the mobile to set
         */
        public void setMobile(boolean mobile) {
            this.mobile = mobile;
        }

        /**
         * @param roaming
         *            the roaming to set
         */
        private void setRoaming(boolean roaming) {
            this.roaming = roaming;
        }

        /**
         * @return the operatorCodes
         */
        public String[] getOperatorCodes() {
            return operatorCodes;
        }

        /**
         * @param string
         *            the operatorCodes to set
         */
        private void setOperatorCodes(String string) {
            // Splits after the third character, so "12345" becomes {"123", "45"}. Null or empty
            // input leaves null, and a non-empty string shorter than three characters throws.
            operatorCodes = null;
            if (!TextUtils.isEmpty(string)) {
                operatorCodes = new String[] { string.substring(0, 3), string.substring(3) };
            }
        }

        /**
         * @param operatorName
         *            the operatorName to set
         */
        private void setOperatorName(String operatorName) {
            this.operatorName = operatorName;
        }
    }

    /**
     * {@link BroadcastReceiver} to properly handle network connection state
     * changed event.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {

        private final List<ConnectivityListener> listeners = new LinkedList<ConnectivityListener>();

        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtils.logIntent(intent);
            NetworkState networkState = NetworkState.NOT_CONNECTED;
            // The no-connectivity extra takes precedence over querying the current state.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                networkState = NetworkState.NO_CONNECTION;
            } else {
                networkState = getNetworkState(context);
            }
            // Only the first registered listener is notified.
            Iterator<ConnectivityListener> iterator = listeners.iterator();
            if (iterator.hasNext()) {
                iterator.next().onConnectivityChanged(intent, networkState);
            }
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(Intent intent, NetworkState newState);
    }

}
