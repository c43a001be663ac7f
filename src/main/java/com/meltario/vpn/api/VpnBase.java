/*
 * Static entry point for a VPN library. Callers pass configuration through string-keyed maps and
 * typed setters; most of these are first checked by InitializationStateManager.validateRequest and
 * then stored in VpnData's static state. connectVpn checks its arguments and the network, decides
 * whether the library must be initialized, and installs components through Injector. It then
 * either asks for VPN consent from an activity or starts FreeDataVpnService, while disconnectVpn
 * disconnects the running controller. The stats, eligibility and event objects that many handlers
 * use are fetched only in doInitLibrary, so those handlers depend on connectVpn or
 * setCollectorEnabled having run first. Every result is a RequestResult, and NONE means success.
 */
package com.meltario.vpn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.ConnectivityUtil;
import app.core.util.ConnectivityUtil.NetworkState;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.core.util.Logger.LogLevel;
import app.knox.sdk.core.KnoxClient;

import com.meltario.freewaysdk.android.NativeDataSink;
import com.meltario.vpn.AnalyticsReporter;
import com.meltario.vpn.EventListener;
import com.meltario.vpn.ConnectionInfoProvider;
import com.meltario.vpn.FreeDataVpnService;
import com.meltario.vpn.JsonListener;
import com.meltario.vpn.JsonNotifier;
import com.meltario.vpn.MainThreadHandler;
import com.meltario.vpn.ModeController;
import com.meltario.vpn.SessionState;
import com.meltario.vpn.StatsCollector;
import com.meltario.vpn.StatsUploadManager;
import com.meltario.vpn.StatsUploadManager2;
import com.meltario.vpn.VpnController;
import com.meltario.vpn.api.InitializationStateManager.InitRequest;
import com.meltario.vpn.api.InitializationStateManager.InitState;
import com.meltario.vpn.eligibility.EligibilityManager;
import com.meltario.vpn.eligibility.EventCallback;
import com.meltario.vpn.eligibility.IntentLauncher;
import com.meltario.vpn.eligibility.VpnData;
import com.meltario.vpn.cache.UsageEntry;
import com.meltario.vpn.cache.UsageListener;
import com.meltario.vpn.cache.UsagePrefs;
import com.meltario.vpn.cache.UsageTracker;
import com.meltario.vpn.webapi.VpnPreferences;
import com.meltario.vpn.webapi.WebUrls;

import java.util.List;
import java.util.Map;

public class VpnBase {

    /**
     * Tag built by LogFormatter for the VPN_LIB module and passed to every Logger call in this
     * class.
     */
    static final String logTag = LogFormatter.formatMessage(
            LogFormatter.LogModule.VPN_LIB, "VpnBase");
    /**
     * Fetched in doInitLibrary only when eligibilityEnabled is true. While it is null,
     * handleSquidProxy and handleForceEligible return UNKNOWN, and setEligibility returns UNKNOWN
     * unless the requested value equals the current one.
     */
    private static EligibilityManager eligibilityManager;
    /**
     * Set true once doInitLibrary has installed the components, and never set back to false in
     * this class. handleProductName refuses changes once it is true, and several setters only
     * reach Injector-backed objects while it is true.
     */
    private static boolean initialized = false;
    /**
     * Taken from Injector in doInitLibrary. dispatchEvent answers INVALID_STATE while it is still
     * null.
     */
    private static VpnCallbackManager eventRouter;
    private static SessionState vpnListener;
    static ConnectionInfoProvider serviceListener;
    /**
     * Taken from Injector in doInitLibrary and used only by setUserStatsInt, which checks
     * isInitialized first.
     */
    private static UsageTracker userStats;
    /**
     * Kept so that doInitLibrary can write an endpoint set before initialization into
     * VpnPreferences. It is null until setCustomEndpoint runs, and that null is also written.
     */
    private static String customEndpoint;
    /**
     * The last handler given to setAuthTokenHandler. removeAuthTokenHandler accepts only a handler
     * equal to this one.
     */
    private static Task authTokenHandler;

    /**
     * Starts true and is the stopIfIneligible value used by the short connectVpn overload.
     * setEligibility rejects a request that matches it.
     */
    private static boolean eligible = true;

    /**
     * doInitLibrary fetches exactly one of these three stats objects, chosen by the vpnConfig
     * mode: freeway uses this one, dataflex uses sponsoredStats, and any other mode uses
     * defaultStats. The other two stay null.
     */
    private static StatsUploadManager statsManager;
    private static StatsUploadManager2 sponsoredStats;
    private static StatsCollector defaultStats;

    static boolean sponsorshipFlag = false;
    /**
     * Package-visible so other classes in the package can set it. doInitLibrary reads it to decide
     * whether an EligibilityManager is fetched.
     */
    static boolean eligibilityEnabled = false;

    /**
     * Its mode decides which stats object every stats handler uses. handleProductName changes the
     * mode, but only before initialization.
     */
    static ModeController vpnConfig = ModeController.getInstance();

    /**
     * One shared instance, handed to NativeDataSink by registerAppInfo.
     */
    private static NativeDataSink.AppInfoProvider appInfoCallback = new AppInfoProvider();

    /**
     * Disconnect the vpn
     * @return Disconnects VPN connection. If there is no error return value is RequestResult.NONE.
     * Please use Vpn error code definition for errors.
     */
    public static RequestResult disconnectVpn() {
        RequestResult ret = RequestResult.UNKNOWN;

        Logger.info(logTag, "disConnectVpn -> InitializationState: " + InitializationStateManager.getInitState());

        // Only a CLOSE request accepted by the state manager goes on to touch the controller.
        // Otherwise the validation error is returned unchanged.
        ret = InitializationStateManager.validateRequest(InitRequest.CLOSE);
        if (ret == RequestResult.NONE) {
            // doUninitialization returns UNKNOWN when no service or no controller exists. The
            // state is then forced to UNINITIALIZED so that a later connectVpn can pass its INIT
            // validation.
            ret = doUninitialization();
            if (ret == RequestResult.UNKNOWN) {
                //this should never happen at this point
                Logger.info(logTag, "disConnectVpn -> return error code is UNKNOWN. this should never happer so setting vpnlib state to UNINITIALIZED");
                InitializationStateManager.setInitState(InitState.UNINITIALIZED);
            }
        }

        Logger.info(logTag, "disConnectVpn -> Returning error = " + ret);
        return ret;
    }

    /**
     * Sets the rest end point url for the lib
     */
    private static RequestResult handleApiEndpoint(String key) {
        RequestResult retValue = RequestResult.UNKNOWN;
        retValue = InitializationStateManager.validateRequest(InitRequest.API_ENDPOINT);
        if (retValue == RequestResult.NONE) {
            // Updates WebUrls only. Unlike setCustomEndpoint, this neither stores customEndpoint
            // nor writes VpnPreferences.
            WebUrls.setCustomEndpoint(key);
        }

        return retValue;
    }

    /**
     * Set Vpn configs for lib functioning
     *
     * @param vpnConfigMap options to set for VPN
     * @return RequestResult.NONE upon setting config, or respective error codes other wise
     */
    public static RequestResult setVpnConfigs(Map<String, String> vpnConfigMap) {
        RequestResult ret = RequestResult.UNKNOWN;

        // A null or empty map returns INVALID_ARGUMENTS without applying anything.
        if (vpnConfigMap != null && vpnConfigMap.size() > 0) {
            // pick each entry from the map and process them correctly
            for (Map.Entry<String, String> entry : vpnConfigMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Logger.info(logTag, "setVpnConfigs -> KEY = " + key);
                // the server secret is not written to the log
                Logger.info(logTag, "setVpnConfigs -> VALUE = "
                        + ("setVpnSecret".equals(key) ? "****" : value));

                // An empty or null key aborts the loop with INVALID_ARGUMENTS.
                if (TextUtils.isEmpty(key)) {
                    ret = RequestResult.INVALID_ARGUMENTS;
                    break;
                }

                // Keys are matched exactly and are case-sensitive, so "LogLevel" falls through to
                // the unknown-key branch.
                if ("apiEndPoint".equals(key)) {
                    ret = handleApiEndpoint(value);
                } else if ("addPacketLength".equals(key)) {
                    ret = handleAddPacketLength(value);
                } else if ("productName".equals(key)) {
                    ret = handleProductName(value);
                } else if ("logLevel".equals(key)) {
                    ret = handleLogLevel(value);
                } else if ("isForceSponsored".equals(key)) {
                    ret = handleForceEligible(value);
                } else if ("isSquidProxyToBeUsed".equals(key)) {
                    ret = handleSquidProxy(value);
                } else if ("collectorInterval".equals(key)) {
                    ret = handleCollectorInterval(value);
                } else if ("uploaderInterval".equals(key)) {
                    ret = handleStatsUploader(value);
                } else if ("isDataflexRoamingAllowed".equals(key)) {
                    ret = handleRoamingAllowed(value);
                } else if ("setVpnIp".equals(key)) {
                    ret = handleVpnIp(value);
                } else if ("setVpnPort".equals(key)) {
                    ret = handleVpnPort(value);
                } else if ("isLollipopOs".equals(key)) {
                    ret = handleLollipopOs(value);
                } else if ("setVpnSecret".equals(key)) {
                    ret = handleVpnSecret(value);
                } else if ("should_collect_non_sponsored_stats"
                        .equals(key)) {
                    ret = handleShouldCollectNonSponsored(value);
                }else{
                    ret = RequestResult.INVALID_ARGUMENTS;
                    break;
                }
                if (ret != RequestResult.NONE)
                    break;
            }
        } else {
            Logger.info(logTag, "setVpnConfigs -> Config Map null or of zero size");
            ret = RequestResult.INVALID_ARGUMENTS;
        }

        Logger.info(logTag, "setVpnConfigs -> Returning VpnError = " + ret);
        return ret;
    }

    /**
     * Handles the "isLollipopOs" key and stores the parsed flag through VpnData.setPaused. If the
     * state check fails, that error is returned before the value is examined.
     */
    private static RequestResult handleLollipopOs(String value) {
        RequestResult retValue = RequestResult.UNKNOWN;
        retValue = InitializationStateManager.validateRequest(InitRequest.LOLLIPOP_OS);
        if ((RequestResult.NONE == retValue)) {
            // A null value matches neither literal, so it produces INVALID_ARGUMENTS.
            if (("TRUE".equalsIgnoreCase(value) || ("FALSE".equalsIgnoreCase(value)))) {
                VpnData
                        .setPaused(Boolean.parseBoolean(value));
            } else {
                return RequestResult.INVALID_ARGUMENTS;
            }
        }

        return retValue;
    }

    private static RequestResult handleSquidProxy(String value) {
        RequestResult retValue = RequestResult.UNKNOWN;
        // Returns UNKNOWN when no eligibility manager was fetched, for example when
        // eligibilityEnabled was false at initialization.
        if (eligibilityManager == null) {
            return retValue;
        }

        // Computed before the text is checked. Boolean.parseBoolean gives true only for "true" in
        // any case, so any other text becomes false.
        boolean val = Boolean.parseBoolean(value);
        retValue = InitializationStateManager.validateRequest(InitRequest.USE_SQUID);
        if (retValue == RequestResult.NONE) {
            if (("TRUE".equalsIgnoreCase(value) || ("FALSE".equalsIgnoreCase(value)))) {
                boolean forcedSponsoredFlag = eligibilityManager
                        .isForceVerified();
                // Turning the flag on is refused with INVALID_STATE while isForceVerified reports
                // true. Turning it off is always accepted here.
                if (forcedSponsoredFlag && val) {
                    return RequestResult.INVALID_STATE;
                }
                eligibilityManager.applyVerificationFlag(val);
            } else {
                return RequestResult.INVALID_ARGUMENTS;
            }
        } else if ((eligibilityManager != null) && !val) {
            eligibilityManager.applyVerificationFlag(val);
            retValue = RequestResult.NONE;
        }
        return retValue;
    }

    /**
     * Reached from setPreferenceValues with the "collectStats" key. The result is NONE in every
     * branch except dataflex mode when the requested flag already equals
     * StatsUploadManager2.isEnabled(), which gives INVALID_ARGUMENTS.
     */
    private static RequestResult handleStatsCollector(boolean isEnabled) {
        RequestResult rcode = RequestResult.NONE;
        if (vpnConfig.isFreeway()) {
            Logger.error(logTag, "Vpnbase StatsCollector called:" + isEnabled);
            // In freeway mode the static flag is set even when no StatsUploadManager instance has
            // been fetched yet. The instance is updated only if it exists.
            StatsUploadManager.setEnabled(isEnabled);
            if (statsManager != null) {
                statsManager.setCollectionActive(isEnabled);
                rcode = RequestResult.NONE;
            }
        } else if (vpnConfig.isDataflex()) {
            if (isEnabled == StatsUploadManager2.isEnabled()) {
                return RequestResult.INVALID_ARGUMENTS;
            }
            Logger.error(logTag, "Vpnbase StatsCollector called:" + isEnabled);
            StatsUploadManager2.setEnabled(isEnabled);
            if (sponsoredStats != null) {
                sponsoredStats.setCollecting(isEnabled);
                rcode = RequestResult.NONE;
            }
        } else {
            // In modes other than freeway and dataflex, nothing is changed.
            if (defaultStats != null) {
                rcode = RequestResult.NONE;
            }
        }

        return rcode;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static RequestResult handleCollectorInterval(String value) {
        RequestResult retValue = RequestResult.UNKNOWN;
        int interval;

        // The state check runs before parsing, but a value that does not parse returns
        // INVALID_ARGUMENTS whatever the state.
        retValue = InitializationStateManager.validateRequest(InitRequest.STATS_COLLECTOR);
        try {
            interval = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return RequestResult.INVALID_ARGUMENTS;
        }
        // A positive interval with a valid state is passed to the stats object for the current
        // mode. That object is the one doInitLibrary fetched, so it must already exist.
        if ((retValue == RequestResult.NONE) && (interval > 0)) {
            if (vpnConfig.isFreeway()) {
                statsManager.setInterval(interval);
            } else if (vpnConfig.isDataflex()) {
                sponsoredStats.setIntervalSeconds(interval);
            } else {
                defaultStats.setStatsInterval(interval);
            }
            retValue = RequestResult.NONE;
        } else if (interval <= 0) {
            retValue = RequestResult.INVALID_ARGUMENTS;
        }

        return retValue;
    }

    /**
     * Sets whether the packet length is added.
     *
     * @param val "TRUE" or "FALSE"
     * @return RequestResult.NONE when the value was stored,
     * RequestResult.INVALID_ARGUMENTS when the value is neither TRUE nor FALSE,
     * or the error from the initialization state check.
     */
    private static RequestResult handleAddPacketLength(String val) {
        RequestResult retValue = RequestResult.UNKNOWN;
        retValue = InitializationStateManager.validateRequest(InitRequest.ADD_PACKET_LENGTH);
        if ((retValue == RequestResult.NONE)) {
            if (("TRUE".equalsIgnoreCase(val) || ("FALSE".equalsIgnoreCase(val)))) {
                // Stored through VpnData.setAutoConnect.
                VpnData
                        .setAutoConnect(Boolean.parseBoolean(val));
            } else {
                return RequestResult.INVALID_ARGUMENTS;
            }
        }

        return retValue;
    }

    /**
     * fetches the cached usage entries
     *
     * @return Map<String, UsageEntry> usage cache
     */
    public static Map<String, UsageEntry> getUsageCache() {
        return VpnData.getCache();
    }

    /**
     * fetches the vpn host
     *
     * @return the vpn host
     */

    public static String getAuthMap() {
        // Returns the value stored through VpnData.setVpnHost by handleVpnIp, which is the
        // "setVpnIp" config key.
        return VpnData.getVpnHost();
    }

    /**
     * fetches the configString
     *
     * @return string configString
     */

    public static String getConfigString() {
        // Returns VpnData.getVpnUser(). Its setter, setVpnUser, is called by handleVpnSecret for
        // the "setVpnSecret" key.
        return VpnData.getVpnUser();
    }

    public static String getVpnPort() {
        // Returns the text that handleVpnPort stored for the "setVpnPort" key.
        return VpnData.getVpnPort();
    }

    /**
     * Checks whether the vpn permission has been granted.
     *
     * @return true when the context is set and no vpn consent is needed.
     */

    public static boolean isVpnPrepared(Context context) {
        boolean isPrepared = true;

        // VpnService.prepare returns null when the app already holds VPN consent. A null context
        // gives false without calling prepare.
        isPrepared = (context != null && VpnService.prepare(context) == null);
        Logger.info(logTag, "isVPNPrepared: " + isPrepared);

        return isPrepared;
    }

    public static VpnState getVpnState() {
        // Reports IDLE when the service is not running or has no controller. Otherwise it returns
        // the controller's connection state.
        VpnState state = VpnState.IDLE;
        FreeDataVpnService vpnService = FreeDataVpnService.getInstance();
        if (vpnService != null) {
            VpnController controller = vpnService.getController();
            if (controller != null) {
                state = controller.getConnectionState();
            }
        }

        return state;
    }

    /**
     * Connects the vpn, using the current eligibility flag as stopIfIneligible.
     */
    public static RequestResult connectVpn(Context context, int vpnRequestCode,
                                           String localAddress, EventCallback eventCallback,
                                           Callback cb, IntentLauncher requestCallback) {
        return VpnBase.connectVpn(context, vpnRequestCode, localAddress,
                eventCallback, eligible, cb, requestCallback);
    }

    public static RequestResult connectVpn(Context context, int vpnRequestCode,
                                           String localAddress, EventCallback eventCallback,
                                           boolean stopIfIneligible, Callback cb, IntentLauncher requestCallback) {

        // Freeway mode always passes false as stopIfIneligible to doInitLibrary.
        if (vpnConfig.isFreeway()) {
            stopIfIneligible = false;
        }
        RequestResult retValue = RequestResult.UNKNOWN;

        // Requires a context, an event callback and a non-empty local address. Any one missing
        // returns INVALID_ARGUMENTS before the network is checked.
        if ((context == null) || (eventCallback == null)
                || (TextUtils.isEmpty(localAddress))) {
            Logger.info(logTag,
                    "connectVpn -> context or VpnServiceListener or authToken Null");
            return RequestResult.INVALID_ARGUMENTS;
        }

        // Both NOT_CONNECTED and NO_CONNECTION count as no network and return NO_NETWORK. The
        // network state is read up to twice.
        if ((ConnectivityUtil.getNetworkState(context) == NetworkState.NOT_CONNECTED)
                || (ConnectivityUtil.getNetworkState(context) == NetworkState.NO_CONNECTION)) {
            Logger.info(logTag, "connectVpn -> No Network");
            return RequestResult.NO_NETWORK;
        }
        Logger.info(logTag, "connectVpn -> InitializationState: "
                + InitializationStateManager.getInitState());
        boolean doInitLibrary = false;
        retValue = InitializationStateManager.validateRequest(InitRequest.INIT);
        if (retValue == RequestResult.NONE) {
            doInitLibrary = true;
        } else {
            // When INIT is refused but the library says INITIALIZED while the VPN is idle, deleted
            // or failed, the state is reset to UNINITIALIZED so initialization can run again.
            if (isVpnIdle()
                    && InitializationStateManager.getInitState() == InitState.INITIALIZED) {
                // vpn disconnected but vpn lib state is in initialized state,
                // so the vpn lib is set to uninitialized.
                Logger.info(
                        logTag,
                        "connectVpn -> this is a case when vpn lib state is INITIALIZED but vpn is disconnected");
                InitializationStateManager
                        .setInitState(InitState.UNINITIALIZED);
                doInitLibrary = true;
            }
        }

        // The application context is stored before doInitLibrary runs. The local address and event
        // callback are stored before doInitialization can start the service.
        if (doInitLibrary) {
            Logger.info(logTag,
                    "connectVpn -> App PerMetaDataActivated and is knox environment.");
            AppContext.setContext(context.getApplicationContext());
            VpnBase.doInitLibrary(context, stopIfIneligible);
            MainThreadHandler.init(context.getApplicationContext());
            VpnData.setLocalAddress(localAddress);
            FreeDataVpnService.setServiceListener(eventCallback);
            retValue = doInitialization(context, vpnRequestCode, cb,
                    requestCallback);
        } else if (cb != null) {
            Logger.info(logTag, "finishing corresponding activity using callback");
            cb.onComplete();
        }

        Logger.info(logTag, "connectVpn -> Returning error = " + retValue);
        return retValue;
    }

    private static boolean isVpnIdle() {
        VpnState state = getVpnState();

        // IDLE, DELETED and FAILED count as idle. Any other state, or a null state from the
        // controller, counts as not idle.
        return ((state == VpnState.IDLE) || (state == VpnState.DELETED) ? true
                : (state == VpnState.FAILED) ? true : false);
    }

    /**
     * After the route map changes, the running controller recomputes its sponsored uids. This does
     * nothing when the service or controller is absent.
     */
    private static void resetVpnController() {
        VpnController controller = null;

        if (FreeDataVpnService.getInstance() != null) {
            controller = FreeDataVpnService.getInstance().getController();
        }

        if (controller != null) {
            controller.setSponsoredUids();
        }
    }

    private static RequestResult handleShouldCollectNonSponsored(String value) {
        RequestResult retValue = RequestResult.UNKNOWN;
        // Empty or null text returns INVALID_ARGUMENTS before the state check.
        if (TextUtils.isEmpty(value)) {
            return RequestResult.INVALID_ARGUMENTS;
        }

        boolean isRefreshPending;
        try {
            // Any non-empty text other than "true" in any case becomes false. For example, "yes"
            // stores false.
            isRefreshPending = Boolean.parseBoolean(value);
        } catch (NumberFormatException nfe) {
            return RequestResult.INVALID_ARGUMENTS;
        }

        retValue = InitializationStateManager
                .validateRequest(InitRequest.SHOULD_COLLECT_NON_SPONSORED_STATS);
        if (RequestResult.NONE == retValue) {
            // Stored through VpnData.setTokenRefreshPending.
            VpnData.setTokenRefreshPending(isRefreshPending);
        }
        return retValue;
    }

    /**
     * Handles "isDataflexRoamingAllowed". The value must be TRUE or FALSE in any case and is
     * stored through VpnData.setSponsorFlag.
     */
    private static RequestResult handleRoamingAllowed(String val) {
        RequestResult retValue = RequestResult.UNKNOWN;

        boolean bValue;
        retValue = InitializationStateManager
                .validateRequest(InitRequest.ROAMING_ALLOWED);
        if (RequestResult.NONE == retValue) {
            if (("TRUE".equalsIgnoreCase(val) || ("FALSE".equalsIgnoreCase(val)))) {
                bValue = Boolean.parseBoolean(val);
                // Setting true is refused with INVALID_STATE while VpnData.isReimbursable() is
                // false. Setting false is always accepted once the state check passes.
                if ((!VpnData.isReimbursable()) && (bValue)) {
                    return RequestResult.INVALID_STATE;
                } else {
                    VpnData.setSponsorFlag(bValue);
                }
            } else {
                return RequestResult.INVALID_ARGUMENTS;
            }
        }

        return retValue;
    }

    private static RequestResult handleVpnPort(String val) {
        RequestResult retValue = RequestResult.UNKNOWN;
        if (TextUtils.isEmpty(val)) {
            return RequestResult.INVALID_ARGUMENTS;
        }

        try {
            // Only checks that the text parses as an int; there is no range check. "70000" or "-1"
            // passes, and the original text is what gets stored.
            Integer.parseInt(val);
        } catch (NumberFormatException nfe) {
            return RequestResult.INVALID_ARGUMENTS;
        }

        retValue = InitializationStateManager
                .validateRequest(InitRequest.VPN_SERVER_PORT);
        if (RequestResult.NONE == retValue) {
            VpnData.setVpnPort(val);
        }
        return retValue;
    }

    private static RequestResult handleVpnIp(String val) {
        RequestResult retValue = RequestResult.UNKNOWN;
        // Only emptiness is checked, and the text is not parsed as an address.
        if (TextUtils.isEmpty(val)) {
            return RequestResult.INVALID_ARGUMENTS;
        }

        retValue = InitializationStateManager
                .validateRequest(InitRequest.VPN_SERVER_IP);
        if (RequestResult.NONE == retValue) {
            VpnData.setVpnHost(val);
        }
        return retValue;
    }

    /**
     * Works like handleCollectorInterval. For a positive interval with a valid state, freeway mode
     * calls statsManager.reportUid, dataflex mode calls sponsoredStats.discardUid, and any other
     * mode calls defaultStats.setUploadInterval. Unparsable text or a value of zero or below
     * returns INVALID_ARGUMENTS.
     */
    private static RequestResult handleStatsUploader(String value) {

        RequestResult retValue = RequestResult.UNKNOWN;
        int interval;

        retValue = InitializationStateManager
                .validateRequest(InitRequest.STATS_UPLOADER);
        try {
            interval = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return RequestResult.INVALID_ARGUMENTS;
        }

        if ((retValue == RequestResult.NONE) && (interval > 0)) {

            if (vpnConfig.isFreeway()) {
                statsManager.reportUid(interval);
            } else if (vpnConfig.isDataflex()) {
                sponsoredStats.discardUid(interval);
            } else {
                defaultStats.setUploadInterval(interval);
            }
            retValue = RequestResult.NONE;
        } else if (interval <= 0) {
            retValue = RequestResult.INVALID_ARGUMENTS;
        }

        return retValue;
    }

    private static RequestResult handleProductName(String val) {
        RequestResult retValue = RequestResult.UNKNOWN;
        // The mode can change only before doInitLibrary has run. No validateRequest is done here,
        // and the value goes to setMode as given.
        if (initialized) {
            return RequestResult.INVALID_STATE;
        } else {
            vpnConfig.setMode(val);
            retValue = RequestResult.NONE;
        }
        return retValue;
    }

    /**
     * Reached only through setPreferenceValues with "perAppMetaDataActiveStatus". The flag is
     * stored through VpnData.setDnsEnabled, which doInitialization reads together with
     * isDebugMode.
     */
    private static RequestResult handlePerAppMetaData(String val) {
        RequestResult retValue = RequestResult.UNKNOWN;
        retValue = InitializationStateManager
                .validateRequest(InitRequest.PER_APP_META_DATA_ACTIVE);
        if (retValue == RequestResult.NONE) {
            if (("TRUE".equalsIgnoreCase(val) || ("FALSE".equalsIgnoreCase(val)))) {
                VpnData.setDnsEnabled(Boolean.parseBoolean(val));
            } else {
                return RequestResult.INVALID_ARGUMENTS;
            }
        }

        return retValue;
    }

    private static RequestResult handleVpnSecret(String val) {
        RequestResult retValue = RequestResult.UNKNOWN;
        // Unlike the IP and port handlers, empty text is not rejected here. setVpnConfigs masks
        // this value when logging it.
        retValue = InitializationStateManager
                .validateRequest(InitRequest.VPN_SERVER_SECRET);
        if (RequestResult.NONE == retValue) {
            VpnData.setVpnUser(val);
        }
        return retValue;
    }

    private static RequestResult handleLogLevel(String val) {
        RequestResult retValue = RequestResult.UNKNOWN;

        retValue = InitializationStateManager
                .validateRequest(InitRequest.LOG_LEVEL);
        if (retValue == RequestResult.NONE) {
            // The mapping is DEBUG to VERBOSE, ERROR to DEFAULT and NONE to SILENT, matched in any
            // case. Any other text returns INVALID_ARGUMENTS after a passed state check.
            if ("DEBUG".equalsIgnoreCase(val)) {
                Logger.setLevel(LogLevel.VERBOSE);
            } else if ("ERROR".equalsIgnoreCase(val)) {
                Logger.setLevel(LogLevel.DEFAULT);
            } else if ("NONE".equalsIgnoreCase(val)) {
                Logger.setLevel(LogLevel.SILENT);
            } else {
                return RequestResult.INVALID_ARGUMENTS;
            }
        }

        return retValue;
    }

    private static RequestResult setEligibility(boolean status) {

        // A request equal to the current flag is rejected before the manager is checked. Because
        // eligible starts true, a first call with true returns INVALID_ARGUMENTS.
        if (status == eligible) {
            return RequestResult.INVALID_ARGUMENTS;
        }
        if (eligibilityManager == null) {
            return RequestResult.UNKNOWN;
        }
        Logger.error(logTag, "Setting Eligibility called:" + status);
        // The local flag changes only when a manager exists to receive the same value.
        eligible = status;
        Logger.info(logTag, "Setting Eligibility in Eligibility manager.");
        eligibilityManager.setEligibility(status);
        return RequestResult.NONE;
    }

    /**
     * Handles "isForceSponsored" in the same shape as handleSquidProxy. It refuses true while
     * isVerified reports true, applies the value through setVerificationForced, and still applies
     * false with a NONE result when the state check fails.
     */
    private static RequestResult handleForceEligible(String value) {
        RequestResult retValue = RequestResult.UNKNOWN;

        if (eligibilityManager == null) {
            return retValue;
        }

        boolean val = Boolean.parseBoolean(value);
        retValue = InitializationStateManager
                .validateRequest(InitRequest.FORCE_ELIGIBLE);
        if (retValue == RequestResult.NONE) {
            if (("TRUE".equalsIgnoreCase(value) || ("FALSE".equalsIgnoreCase(value)))) {
                boolean forcedSponsoredFlag = eligibilityManager
                        .isVerified();
                if (forcedSponsoredFlag && val) {
                    return RequestResult.INVALID_STATE;
                }
                eligibilityManager.setVerificationForced(val);
            } else {
                return RequestResult.INVALID_ARGUMENTS;
            }
        } else if ((eligibilityManager != null) && !val) {
            eligibilityManager.setVerificationForced(val);
            retValue = RequestResult.NONE;
        }
        return retValue;
    }

    private static RequestResult doUninitialization() {
        RequestResult ret = RequestResult.UNKNOWN;

        // Returns UNKNOWN when no service instance or no controller exists, leaving the state
        // unchanged.
        FreeDataVpnService vpnService = FreeDataVpnService.getInstance();
        if (vpnService != null) {
            Logger.info(logTag,
                    "doUninitialization -> Service = "
                            + vpnService.getClass().getName());

            VpnController controller = vpnService.getController();
            if (controller != null) {
                Logger.info(
                        logTag,
                        "doUninitialization -> Vpn Controller = "
                                + controller.getClass().getName());

                VpnState state = controller.getConnectionState();
                // A null, CONNECTING or DISCONNECTING state returns INVALID_STATE, so no teardown
                // starts while a transition is in progress.
                if (state == null || state == VpnState.CONNECTING
                        || state == VpnState.DISCONNECTING) {

                    Logger.info(logTag,
                            "doUninitialization -> Vpn Connection State = "
                                    + state);
                    ret = RequestResult.INVALID_STATE;
                } else if (controller.isConnected()) {
                    Logger.info(logTag, "doUninitialization -> Vpn Connected");
                    // The state becomes UNINITIALIZING before disconnect(true) is called.
                    InitializationStateManager
                            .setInitState(InitState.UNINITIALIZING);
                    controller.disconnect(true);
                    ret = RequestResult.NONE;
                } else {
                    Logger.info(logTag, "doUninitialization -> Vpn Not Connected");
                    ret = RequestResult.INVALID_STATE;
                }
            }
        }

        Logger.info(logTag, "doUninitialization -> Returning error = " + ret);
        return ret;
    }

    private static RequestResult doInitialization(Context context, int vpnRequestCode,
                                                  Callback cb, IntentLauncher requestCallback) {
        RequestResult ret = RequestResult.NONE;
        // The Knox branch is taken only when VpnData reports both isDnsEnabled and isDebugMode.
        if (VpnData.isDnsEnabled() && VpnData.isDebugMode()) {
            Logger.info(logTag, "doInitialization -> App PerMetaDataActivated and is knox environment.");
            new KnoxClient(context);
            // the knox path always ends here with a NullPointerException
            throw null;
        }
        Logger.info(logTag, "doInitialization -> Not App PerMetaDataActivated and is not knox environment.");
        // A non-null intent means the user has not yet granted VPN consent.
        Intent prepareIntent = VpnService.prepare(context);
        if (prepareIntent != null) {
            // vpn consent is still needed; it can only be asked for from an activity
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // A supplied IntentLauncher launches the consent screen. Otherwise the activity
                // starts it itself, and the result comes back under vpnRequestCode. On this path
                // the method returns NONE without starting the service or calling cb.
                if (requestCallback != null) {
                    requestCallback.launchForResult(prepareIntent, activity, vpnRequestCode);
                } else {
                    activity.startActivityForResult(prepareIntent, vpnRequestCode);
                }
            } else {
                // Consent cannot be requested without an activity, so a non-activity context
                // returns INVALID_ARGUMENTS.
                ret = RequestResult.INVALID_ARGUMENTS;
            }
        } else {
            // With consent already granted, the service starts at once, and cb is completed only
            // when the start is accepted.
            ret = startVpnService(context);
            if (ret == RequestResult.NONE && cb != null) {
                cb.onComplete();
            }
        }
        Logger.info(logTag, "doInitialization -> Returning error = " + ret);
        return ret;
    }

    /**
     * Public so the caller can start the service after consent is granted. A connected controller
     * returns INVALID_STATE. A missing service or controller, or any other state, leads to
     * INITIALIZING and startService.
     */
    public static RequestResult startVpnService(Context context) {
        RequestResult ret = RequestResult.NONE;
        Logger.info(logTag, "startVpnService -> Intent is null.");
        FreeDataVpnService vpnService = FreeDataVpnService.getInstance();
        Logger.info(logTag, "startVpnService -> Service : "
                + (vpnService == null ? "Null" : vpnService.getClass().getName()));
        if (vpnService != null) {
            VpnController controller = vpnService.getController();
            VpnState state = null;
            Logger.info(logTag, "startVpnService -> VpnController : "
                    + (controller != null ? controller.getClass().getName() : "Null"));
            if (controller != null) {
                state = controller.getConnectionState();
            }
            if (state != null && state == VpnState.CONNECTED) {
                Logger.info(logTag, "startVpnService -> connectionState : Connected");
                ret = RequestResult.INVALID_STATE;
            }
        }
        if (ret == RequestResult.NONE) {
            InitializationStateManager.setInitState(InitState.INITIALIZING);
            Logger.info(logTag, "startVpnService -> doStartService : true, Starting service.");
            context.startService(new Intent(context, FreeDataVpnService.class));
        }
        return ret;
    }

    private static void doInitLibrary(Context context, boolean stopIfIneligible) {
        // Injector.install runs only on the first call. Later calls re-fetch the shared objects
        // from Injector.
        if (!initialized) {
            Injector.install(new InstallComponentsTask(stopIfIneligible, context));

            initialized = true;
        }

        if (eligibilityEnabled) {
            eligibilityManager = Injector.get(EligibilityManager.class);

        }
        eventRouter = Injector.get(VpnCallbackManager.class);
        userStats = Injector.get(UsageTracker.class);

        // Only the stats object for the current mode is fetched, so the other two stay as they
        // were, which is null unless an earlier call in another mode set them.
        if (vpnConfig.isFreeway()) {
            statsManager = Injector.get(StatsUploadManager.class);
        } else if (vpnConfig.isDataflex()) {
            sponsoredStats = Injector.get(StatsUploadManager2.class);
        } else {
            defaultStats = Injector.get(StatsCollector.class);
        }

        VpnPreferences prefs = Injector.get(VpnPreferences.class);
        // Writes customEndpoint on every call, including a null value when setCustomEndpoint was
        // never called.
        prefs.setValue(VpnPreferences.PreferenceKey.CUSTOM_ENDPOINT, customEndpoint);
    }

    public static void setCustomEndpoint(String rest_endpoint) {
        // WebUrls changes at once. VpnPreferences is written now only when the library is
        // initialized; otherwise doInitLibrary writes it later from customEndpoint.
        WebUrls.setCustomEndpoint(rest_endpoint);
        customEndpoint = rest_endpoint;

        if (initialized) {
            VpnPreferences prefs = Injector.get(VpnPreferences.class);
            prefs.setValue(VpnPreferences.PreferenceKey.CUSTOM_ENDPOINT,
                    customEndpoint);
        }
    }

    /**
     * Returns nothing, and the handler results are discarded. Entries with an empty key or value
     * are skipped, and unknown keys are ignored. Boolean.valueOf gives true only for "true" in any
     * case, so "collectStats"="yes" calls handleStatsCollector(false).
     */
    public static void setPreferenceValues(Map<String, String> valuesToSet) {
        if (valuesToSet != null && valuesToSet.size() > 0) {
            // pick each entry from the map and process them correctly
            for (Map.Entry<String, String> entry : valuesToSet.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                Logger.info(logTag, "setPreferencValue -> KEY = " + key);
                Logger.info(logTag, "setPreferencValue -> VALUE = " + value);

                if ((TextUtils.isEmpty(key)) || (TextUtils.isEmpty(value))) {
                    continue;
                }

                if ("collectStats".equals(key)) {
                    handleStatsCollector(Boolean.valueOf(value));
                } else if ("checkEligibility".equals(key)) {
                    setEligibility(Boolean.valueOf(value));
                } else if ("perAppMetaDataActiveStatus"
                        .equals(key)) {
                    handlePerAppMetaData(value);
                }

            }
        }
    }

    /**
     * sets the host name map
     *
     * @param hostMap host names keyed by id
     * @return RequestResult.NONE when the map is set,
     * RequestResult.INVALID_ARGUMENTS when the map is null.
     */
    public static RequestResult setHostNames(Map<Integer, String> hostMap) {
        RequestResult ret = RequestResult.UNKNOWN;
        if (hostMap == null) {
            // returning error as null map is recievd
            ret = RequestResult.INVALID_ARGUMENTS;
        } else {
            VpnData.setHostNames(hostMap);
            ret = RequestResult.NONE;
        }

        return ret;
    }

    public static Map<Integer, String> getHostNames() {
        return VpnData.getHostNames();
    }

    /**
     * sets the route map and resets the running vpn controller
     *
     * @param routeMap the route map
     * @return RequestResult.NONE when the map is set,
     * RequestResult.INVALID_ARGUMENTS when the map is null.
     */
    public static RequestResult setRouteMap(Map<Integer, Integer> routeMap) {
        RequestResult ret = RequestResult.UNKNOWN;
        if (routeMap == null) {
            ret = RequestResult.INVALID_ARGUMENTS;
        } else {
            VpnData.setRouteMap(routeMap);
            // The route map is stored first, so the controller reset sees the new map.
            resetVpnController();
            ret = RequestResult.NONE;
        }

        return ret;
    }


    /**
     * sets the excluded app list
     *
     * @param value the excluded apps
     * @return RequestResult.NONE when the list is set,
     * RequestResult.INVALID_ARGUMENTS when the list is null.
     */
    public static RequestResult setExcludedApps(List<String> value) {
        RequestResult ret = RequestResult.UNKNOWN;
        if (value == null) {
            // returning error as null map is recievd
            ret = RequestResult.INVALID_ARGUMENTS;
        } else {
            VpnData.setExcludedApps(value);
            ret = RequestResult.NONE;
        }

        return ret;
    }

    public static void setExcludedUids(List<Integer> value) {
        // No null check; the list goes to VpnData as given.
        VpnData.setExcludedUids(value);
    }

    /**
     * Sets the authentication token handler.
     *
     * @param authTokenHandler the handler to use
     * @return {@link RequestResult} INVALID_ARGUMENTS when null is passed, otherwise the result
     * of the initialization state check.
     */
    public static RequestResult setAuthTokenHandler(Task authTokenHandler) {
        RequestResult result = RequestResult.UNKNOWN;
        if (authTokenHandler == null) {
            result = RequestResult.INVALID_ARGUMENTS;
        } else {
            // The handler is remembered before the state check. A refused set still lets
            // removeAuthTokenHandler match it later.
            VpnBase.authTokenHandler = authTokenHandler;
            result = InitializationStateManager
                    .validateRequest(InitRequest.SET_AUTH_TOKEN_HANDLER);
            if (result == RequestResult.NONE) {
                VpnData.setExpiryListener(authTokenHandler);
            }
        }

        return result;
    }

    /**
     * Removes the authentication token handler; only the handler that was set is accepted.
     */
    public static RequestResult removeAuthTokenHandler(Task handler) {
        RequestResult result = RequestResult.UNKNOWN;
        // Identity is decided by equals against the stored handler. A null or different handler
        // returns INVALID_ARGUMENTS.
        if (handler != null && handler.equals(authTokenHandler)) {
            result = InitializationStateManager
                    .validateRequest(InitRequest.REMOVE_AUTH_TOKEN_HANDLER);
            if (result == RequestResult.NONE) {
                VpnData.clearExpiryListener();
            }
        } else {
            result = RequestResult.INVALID_ARGUMENTS;
        }

        return result;
    }

    /**
     * sets the vpn listener
     * */
    public static void setVpnListener(SessionState vpnListener) {
        VpnBase.vpnListener = vpnListener;
    }

    /**
     * Registers the json listener.
     */
    public static void setEventListener(JsonListener vpnListener) {
        JsonNotifier.setListener(vpnListener);
    }

    public static SessionState getVpnListener() {
        return vpnListener;
    }

    public static void addEventListener(EventListener listener) {
        // Listeners are kept by the AnalyticsReporter singleton, not by this class.
        AnalyticsReporter.getInstance().addListener(listener);
    }

    public static void removeEventListener(EventListener listener) {
        AnalyticsReporter.getInstance().removeListener(listener);
    }

    /**
     * Registers for Vpn state events.
     */
    public static RequestResult dispatchEvent(VpnStateListener listener) {
        // Until connectVpn has initialized the library, registration returns INVALID_STATE.
        if (eventRouter == null) {
            return RequestResult.INVALID_STATE;
        }
        return eventRouter.registerListener(listener);
    }

    /**
     * Passes the campaign id to the usage tracker once the library is initialized.
     */
    public static void setUserStatsInt(int usage) {
        // Ignored before initialization, since userStats is fetched in doInitLibrary.
        if (isInitialized()) {
            userStats.onCampaignDeleted(usage);
        }
    }

    public static void setUserId(String user_login) {
        // The token is stored at once. Usage is reloaded from preferences only after
        // initialization.
        VpnData.userToken = user_login;
        Logger.info(logTag, "set user id: " + user_login);
        if (isInitialized()) {
            UsageTracker.loadUsageFromPrefs();
        }
    }

    public static void flushStats() {
        // Only freeway mode fetches statsManager, and a non-empty user token is also required.
        if (isInitialized() && statsManager != null && !TextUtils.isEmpty(VpnData.userToken)) {
            Logger.info(logTag, "upload stats");
            statsManager.flushNow();
        }
    }

    public static void setStatsUploadFrequency(int frequencyInSec) {
        Logger.info(logTag, "current statsUploadFrequencyInSec: " + frequencyInSec
                + " , cached statsUploadFrequency: " + VpnData.sessionTimeout);
        // Runs only when the value changes. For example, with 60 cached a call with 60 does
        // nothing, while 120 is stored and restarts collection if the VPN is connected or
        // collection is active.
        if (VpnData.sessionTimeout != frequencyInSec) {
            VpnData.sessionTimeout = frequencyInSec;
            if (isInitialized() && statsManager != null && (getVpnState() == VpnState.CONNECTED
                    || statsManager.isCollectionActive())) {
                statsManager.startCollection();
            }
        }
    }

    public static void setHttps(boolean enabled) {
        Logger.error(logTag, "vpn base setHttps:v1 " + enabled);
        WebUrls.setHttps(enabled);
    }

    /**
     * sets the policy map
     * @param input the policy map
     */
    public static void setPolicyMap(Map<Integer, Integer> input) {
        VpnData.setPolicyMap(input);
    }

    /**
     * Restores the session defaults in VpnData.
     **/

    public static void resetVpnSession() {
        VpnData.applyDefaults();
    }

    /**
     * Sets the default content id, the one resetVpnSession restores.
     */
    public static void initialize(int defaultContentId) {
        VpnData.setConnectionMode(defaultContentId);
    }

    /**
     * Sets the content id that this app's own traffic counts for.
     */
    public static void setProtocol(int contentId) {
        VpnData.setActiveMode(contentId);
    }

    /**
     * Sets the campaign id that this app's own traffic counts for.
     */
    public static void setPort(int campaignId) {
        VpnData.setPendingMode(campaignId);
    }

    /**
     * Stores whether the user's data pass is inactive, as VpnData's sponsored flag.
     */
    public static void setDataPassInactive(boolean inactive) {
        // The flag is inverted, so inactive set to true stores false.
        VpnData.setSponsored(!inactive);
    }

    /**
     * Registers a usage listener.
     *
     * @param listener
     */
    public static void registerDataCallback(UsageListener listener) {
        UsageTracker.addListener(listener);
    }

    public static void unregisterDataCallback(UsageListener listener) {
        UsageTracker.removeListener(listener);
    }

    /**
     * sets the carrier id for this user session
     * @param carrierId carrier id
     */
    public static void setCarrierId(String carrierId) {
        VpnData.setCarrierId(carrierId);
    }

    /**
     * sets the port map
     *
     * @param valueIdToTimeoutRefresh the port map
     */
    public static void setPortMap(Map<Integer, Integer> valueIdToTimeoutRefresh) {
        VpnData.setPortMap(valueIdToTimeoutRefresh);
    }

    public static void setAppStates(Map<Integer, Boolean> appStates) {
        VpnData.setFlagMap(appStates);
    }

    public static void registerAppInfo() {
        NativeDataSink.registerAppInfoCallback(appInfoCallback);
    }

    public static void unregisterAppInfo() {
        NativeDataSink.unRegisterAppInfoCallback();
    }

    /**
     * Sets the local address.
     *
     * @param localIP
     */
    public static void setLocalAddress(String localIP) {
        VpnData.setLocalAddress(localIP);
    }

    /**
     * Same effect as setLocalAddress.
     */
    public static void setLocalIp(String localIP) {
        VpnData.setLocalAddress(localIP);
    }

    /**
     * Stores the given timeout in milliseconds.
     *
     * @param timeoutSecs timeout in seconds
     */
    public static void setTimeoutSeconds(int timeoutSecs) {
        // Seconds are turned into milliseconds, so 30 stores 30000. Inputs above 2147483 overflow
        // int.
        VpnData.lastErrorCode = (timeoutSecs * 1000);
    }

    public static void setPaused(boolean proxy) {
        VpnData.setPaused(proxy);
    }

    public static void setProxyEnabled(boolean configOption) {
        VpnData.setProxyEnabled(configOption);
    }

    public static void setBypassEnabled(boolean proxy) {
        VpnData.setBypassEnabled(proxy);
    }

    public static void setCompressionEnabled(boolean enabled) {
        VpnData.setCompressionEnabled(enabled);
    }

    /**
     * Stores the flag and lets the running vpn controller apply it when it changed.
     */
    public static void setBlockingEnabled(boolean enabled) {
        // Runs only on a change. The flag is stored through VpnData.setReconnectEnabled, and then
        // any running controller applies it through setBlockNotAllowedTraffic.
        if (VpnData.isReconnectEnabled() != enabled) {
            VpnData.setReconnectEnabled(enabled);
            VpnController controller = null;
            if (FreeDataVpnService.getInstance() != null) {
                controller = FreeDataVpnService.getInstance().getController();
            }
            if (controller != null) {
                controller.setBlockNotAllowedTraffic();
            }
        }
    }

    public static boolean isEligibilityEnabled() {
        return eligibilityEnabled;
    }

    /**
     * sets whether a campaign is managed
     *
     * @param cid   campaign id
     * @param value if the campaign is managed or not
     */
    public static void setManaged(String cid, boolean value) {
        VpnData.setManaged(cid, value);
    }

    /**
     * gets the stored usage
     *
     * @param context     current activity context
     * @param valueId     value id for the map
     * @param serverBucketCount
     */
    public static long getStoredUsage(Context context, int valueId, int serverBucketCount) {
        return UsageTracker.getStoredUsage(context, valueId,
                serverBucketCount);
    }

    /**
     * gets the usage capped by the given limit
     *
     * @param context     current activity context
     * @param valueId     value id for the map
     * @param userLimit
     * @param serverBucketCount
     * @param isMeasuredValue
     */
    public static long capUsage(Context context, int valueId, long userLimit,
                                int serverBucketCount, boolean isMeasuredValue) {
        return UsageTracker.capUsage(context, valueId,
                userLimit, serverBucketCount, isMeasuredValue);
    }

    /**
     * gets the stored server value of the current user
     *
     * @param context     current activity context
     * @param valueId     value id for the map
     */
    public static long getServerValue(Context context, int valueId) {
        // The key is the user token, then "_server_", then the value id. For token "u1" and id 5
        // it is "u1_server_5". A null token gives "null_server_5".
        return UsagePrefs.getInstance(context)
                .getLong(VpnData.userToken + "_server_" + valueId);
    }

    /**
     * sets the timestamp for a value id
     *
     * @param valueId value id
     */
    public static void putTimestamp(int valueId, long value) {
        VpnData.putTimestamp(valueId, value);
    }

    public static void setSessionTimestamp(long timestamp) {
        VpnData.setLastUpdateTime(timestamp);
    }

    public static void setUsageCache(Map<String, UsageEntry> cache) {
        VpnData.putCache(cache);
    }

    /**
     * Resets usage tracking and the cached maps; clears the local address when asked to.
     */
    public static void init(Context context, boolean clearLocalAddress) {

        // Resets usage tracking first, then clears the cache, route, host, policy and other maps
        // in VpnData.
        UsageTracker.init(context);
        VpnData.putCache(null);
        VpnData.setRouteMap(null);
        VpnData.setHostNames(null);
        VpnData.resetMaps();
        VpnData.setPolicyMap(null);
        if (clearLocalAddress) {
            VpnData.setLocalAddress(null);
        }
    }

    /**
     * sets the connection info provider for this session
     */
    public static void setServiceListener(ConnectionInfoProvider connectivityManager) {
        serviceListener = connectivityManager;
    }

    /**
     * Stops the vpn service.
     */
    public static void stopVpnService(Context context) {
        // Stops the service by its explicit class intent.
        Intent stopVpnIntent = new Intent(context, FreeDataVpnService.class);
        context.stopService(stopVpnIntent);
    }

    public static void setRetryCount(int configOption) {
        VpnData.setRetryCount(configOption);

    }

    public static void setRetryDelay(int value) {
        VpnData.setRetryDelay(value);
    }

    public static void setMaxRetries(int value) {
        VpnData.maxRetries = value;
    }

    public static void setKeepAliveInterval(int value) {
        VpnData.setKeepAliveInterval(value);
    }

    public static void setCollectorEnabled(boolean flag) {
        // Has an effect only in freeway mode. An uninitialized library is first initialized with
        // the stored application context and stopIfIneligible set to false.
        if (vpnConfig != null && vpnConfig.isFreeway()) {
            if (!initialized) {
                doInitLibrary(AppContext.getContext(), false);
                statsManager = Injector.get(StatsUploadManager.class);
            }
            // The flag always goes to setSuppressed. Collection is started for true, or paused for
            // false, only while the VPN is not CONNECTED.
            statsManager.setSuppressed(flag);
            if (getVpnState() != VpnState.CONNECTED) {
                if (flag) {
                    statsManager.startCollection();
                } else {
                    statsManager.pauseCollection();
                }
            }
        }
    }
}
