package com.meltario.freewaysdk.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.meltario.freewaysdk.android.base.AppPreferences;
import com.meltario.freewaysdk.android.base.DomainCacheManager;
import com.meltario.freewaysdk.android.base.NetworkListener;
import com.meltario.freewaysdk.android.base.NetworkMonitor;
import com.meltario.freewaysdk.android.base.NetworkSwitcher;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.PreferenceStore.SettingKey;
import com.meltario.freewaysdk.android.base.SdkConstants;
import com.meltario.freewaysdk.android.base.SdkSettings;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.web.ApiEndpoints;
import com.meltario.freewaysdk.android.web.WebRequests;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.binding.Injector;
import app.binding.Observables;
import app.core.util.LogFormatter;

/**
 * The SDK's orchestrator. It takes the carrier types the app allows from {@link CarrierRegistry}
 * one at a time, runs the matching verifier on its worker thread, turns the verifier's states into
 * the {@link SponsorshipStatus} that the app's listener hears, and starts or stops the sponsored
 * session. It is also the verifiers' notifier: {@link #notifyListeners} means the access token
 * was refused.
 */
public class EligibilityManager extends EligibilityNotifier2 implements Injector.Component,
        EligibilityLogger, LogSink, EligibilityVerifier.VerifierListener {

    static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "EligibilityManager");
    /** Maintenance setting: a connected device counts as eligible. */
    static boolean forceEligible;
    /** The app's user account, which the proxy requests carry. */
    public static String cachedUserAccount;
    /** Domains the app reaches directly, outside the sponsored session. */
    private static final Set<String> directDomains = new HashSet<>();

    /** The operator family of the running check, with what the check found out. */
    public enum OPERATOR {
        ATT, OTHERS, VERIZON, DUMMY;

        private int operatorId = -1;
        private OperatorType operatorType = OperatorType.NOT_SUPPORTED;
        private boolean eligible;
        private CarrierRegistry.CarrierType verifierType;

        public void setOperatorId(int operatorId) {
            this.operatorId = operatorId;
        }

        public int getOperatorId() {
            return operatorId;
        }

        public void setOperatorType(OperatorType operatorType) {
            this.operatorType = operatorType;
        }

        public OperatorType getOperatorType() {
            return operatorType;
        }

        public boolean isEligible() {
            return eligible;
        }

        public CarrierRegistry.CarrierType getEligibilityLogicVerifierType() {
            return verifierType;
        }
    }

    /** Which proxy the next operator mode change hands to the native layer. */
    public enum ProxyType {
        ATT_PROXY, CSP_PROXY, VERIZON_PROXY;

        private boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public enum SessionState {START, STOP}

    /** Hears how {@link #initialize(EligibilityCallback, String, String, String)} ended. */
    public interface EligibilityCallback {
        void onError(ErrorCode errorCode);

        void onSuccess();
    }

    /** The access token a check was started with. */
    static final class AccessTokenData {
        final String token;

        AccessTokenData(String token) {
            this.token = token;
        }
    }

    /** One check; the network listeners note whether the mobile network came up for it. */
    static final class VerifierRequest {
        boolean activeConnectionAvailable;
    }

    private final Context context;
    /** The "Force Att" flag: an ATT operator gets the ATT proxy. */
    boolean sponsorshipEnabled;
    final Handler handler;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Set once a check asked for the mobile network; the next operator report carries it. */
    boolean wwanPending;
    PreferenceStore preferenceStore;
    AppPreferences sessionStore;
    DomainCacheManager domainCacheManager;
    VerizonEligibilityHandler verizonAuth;
    OperatorInfoManager statsReporter;
    NetworkSwitcher networkSwitcher;
    private NetworkMonitor networkMonitor;
    volatile OPERATOR currentOperator;
    volatile SponsorshipListener listener;
    private final Observables.Value<SponsorshipStatus> eligibilityStatus = Observables.create(Observables.EqualityMode.DEFAULT);
    private final Observables.Value<String> operatorMode = Observables.create(Observables.EqualityMode.DEFAULT);
    private volatile EligibilityVerifier verifier;
    private EligibilityCallback initCallback;
    private volatile boolean sessionActive;
    private volatile boolean verizonEligible;

    public EligibilityManager(Context context, boolean eligibilityOverride, boolean appDataFlag) {
        this.context = context;
        HandlerThread workerThread = new HandlerThread("Eligibility-Manager");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
        setSessionStarted(eligibilityOverride);
        setTestMode(appDataFlag);
    }

    @Override
    public void initialize() {
        preferenceStore = Injector.get(PreferenceStore.class);
        sessionStore = Injector.get(AppPreferences.class);
        domainCacheManager = Injector.get(DomainCacheManager.class);
        verizonAuth = Injector.get(VerizonEligibilityHandler.class);
        networkMonitor = Injector.get(NetworkMonitor.class);
        networkSwitcher = Injector.get(NetworkSwitcher.class);
        statsReporter = OperatorInfoManager.getInstance();
        eligibilityStatus.addObserver2(new VerifierResultListener(this));
        operatorMode.addObserver2(new OperatorChangeListener(this));
    }

    /**
     * Stores the keys and the access token that the settings gave, then starts the check for the
     * first allowed carrier type. The callback hears the first eligibility state, or
     * ACCESSTOKEN_INVALID.
     */
    public void initialize(EligibilityCallback callback, String customerId, String userId, String carrier) {
        synchronized (this) {
            initCallback = callback;
        }
        preferenceStore.setString(SettingKey.DEVELOPER_KEY, customerId);
        preferenceStore.setString(SettingKey.USER_ID, userId);
        if (!TextUtils.isEmpty(carrier)) {
            setUserId(carrier);
        }
        String token = SdkSettings.getSessionToken();
        if (!TextUtils.isEmpty(token)) {
            preferenceStore.setString(SettingKey.AUTH_TOKEN, token);
        }
        refreshEligibility();
    }

    private synchronized EligibilityCallback takeInitCallback() {
        EligibilityCallback callback = initCallback;
        initCallback = null;
        return callback;
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            wwanPending = false;
            CarrierRegistry.markPendingRefresh();
            identifyVerifier();
        }
    };

    /** Starts over with the first allowed carrier type. */
    public void refreshEligibility() {
        handler.post(refreshTask);
    }

    /** Runs on the worker thread. */
    private void identifyVerifier() {
        releaseVerifier();
        CarrierRegistry.CarrierType type = CarrierRegistry.pollType();
        AccessTokenData tokenData = new AccessTokenData(preferenceStore.getString(SettingKey.AUTH_TOKEN));
        Logger.info(SdkConstants.eligibilityFlowTag, "", "identifyVerifier:: carrier type = " + type);
        switch (type) {
            case ATT:
                currentOperator = OPERATOR.ATT;
                runAttVerification(tokenData, new VerifierRequest());
                break;
            case GENERIC:
                currentOperator = OPERATOR.OTHERS;
                runGenericVerification(new VerifierRequest());
                break;
            case VERIZON:
                currentOperator = OPERATOR.VERIZON;
                runVerizonVerification(tokenData, new VerifierRequest());
                break;
            case FREEWAY_CONNECTOR:
                currentOperator = OPERATOR.OTHERS;
                boolean customEndpoint = !ApiEndpoints.getApiEndpoint(type).equals(ApiEndpoints.getApiEndpoint(CarrierRegistry.CarrierType.GENERIC));
                Injector.get(ManifestEligibilityProcessor.class).setComponentValues(customEndpoint, tokenData.token, type);
                startVerifier(new ManifestEligibilityTask(handler, this, forceEligible, this, this, null), type);
                break;
            default:
                currentOperator = OPERATOR.DUMMY;
                startVerifier(new DummyEligibilityVerifier(handler, this, forceEligible, this, this, null), type);
                break;
        }
    }

    void runAttVerification(AccessTokenData tokenData, VerifierRequest request) {
        if (!switchToMobileNetwork(new AttNetworkListener(this, tokenData, request))) {
            startVerifier(new OperatorEligibilityVerifier(handler, this, forceEligible, this, this, null,
                    CarrierRegistry.CarrierType.ATT), CarrierRegistry.CarrierType.ATT);
        }
    }

    void runGenericVerification(VerifierRequest request) {
        if (!switchToMobileNetwork(new GenericNetworkListener(this, request))) {
            startVerifier(new OperatorEligibilityVerifier(handler, this, forceEligible, this, this, null,
                    CarrierRegistry.CarrierType.GENERIC), CarrierRegistry.CarrierType.GENERIC);
        }
    }

    void runVerizonVerification(AccessTokenData tokenData, VerifierRequest request) {
        if (!switchToMobileNetwork(new VerizonNetworkListener(this, tokenData, request))) {
            startVerifier(new VerizonEligibilityTask(handler, this, forceEligible, this, this, null),
                    CarrierRegistry.CarrierType.VERIZON);
        }
    }

    /**
     * On Wi-Fi with mobile data on, asks once for the mobile network; its listener runs the check
     * again when the network is there or the request failed.
     */
    private boolean switchToMobileNetwork(NetworkListener networkListener) {
        if (wwanPending || !networkSwitcher.shouldSwitchToWWANNetwork()) {
            return false;
        }
        networkSwitcher.setMobileNetwork(networkListener, false);
        return true;
    }

    private synchronized void startVerifier(EligibilityVerifier newVerifier, CarrierRegistry.CarrierType type) {
        verifier = newVerifier;
        currentOperator.verifierType = type;
        newVerifier.setListener(this);
        newVerifier.restart(true);
    }

    private synchronized void releaseVerifier() {
        if (verifier != null) {
            verifier.destroy();
            verifier = null;
        }
    }

    /** A verifier's state, on the worker thread. */
    @Override
    public void onEligibilityState(EligibilityVerifier.EligibilityState newState, ErrorCode... errors) {
        Logger.info(SdkConstants.eligibilityFlowTag, "", "onEligibilityState:: " + newState + " " + Arrays.toString(errors));
        OPERATOR operator = currentOperator;
        if (operator != null) {
            operator.eligible = newState == EligibilityVerifier.EligibilityState.ELIGIBLE;
        }
        // A carrier that is not eligible hands over to the next allowed carrier type.
        if (newState == EligibilityVerifier.EligibilityState.NOT_ELIGIBLE && CarrierRegistry.hasActiveTypes()) {
            identifyVerifier();
            return;
        }
        if (newState != EligibilityVerifier.EligibilityState.ELIGIBLE) {
            sessionActive = false;
        }
        eligibilityStatus.set(toSponsorshipStatus(newState, errors));
        EligibilityCallback callback = takeInitCallback();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The verifier hands the same state to onEligibilityState next; nothing more is expected here. */
    @Override
    public void onResult(EligibilityResult result) {
        Logger.info(SdkConstants.eligibilityFlowTag, "", "onResult:: " + result);
    }

    private SponsorshipStatus toSponsorshipStatus(EligibilityVerifier.EligibilityState state, ErrorCode... errors) {
        NetworkMonitor.NetworkState network = networkMonitor.getNetworkState(context);
        if (network == null || network.getStatus() != NetworkMonitor.ConnectionStatus.CONNECTED) {
            return SponsorshipStatus.INELIGIBLE_NO_NETWORK;
        }
        boolean onWifi = network.getNetworkType() == ConnectivityManager.TYPE_WIFI && !forceEligible;
        switch (state) {
            case ELIGIBLE:
                if (onWifi) {
                    return SponsorshipStatus.INELIGIBLE_WIFI;
                }
                return sessionActive ? SponsorshipStatus.SPONSORED : SponsorshipStatus.ELIGIBLE_FOR_SPONSORSHIP;
            case NOT_ELIGIBLE:
                return onWifi ? SponsorshipStatus.INELIGIBLE_WIFI : SponsorshipStatus.INELIGIBLE_WWAN;
            default:
                return errors != null && Arrays.asList(errors).contains(ErrorCode.DEVKEY_INVALID)
                        ? SponsorshipStatus.INELIGIBLE_DEVKEY : SponsorshipStatus.INELIGIBLE_UNKNOWN;
        }
    }

    /**
     * The access token was refused or is missing: initialization fails with ACCESSTOKEN_INVALID,
     * or, once initialized, the listener hears INELIGIBLE_ACCESSTOKEN. Every caller passes null.
     */
    @Override
    public void notifyListeners(EligibilityListener source) {
        sessionActive = false;
        EligibilityCallback callback = takeInitCallback();
        if (callback != null) {
            callback.onError(ErrorCode.ACCESSTOKEN_INVALID);
        } else {
            eligibilityStatus.set(SponsorshipStatus.INELIGIBLE_ACCESSTOKEN);
        }
    }

    /** Stops the checks; a non-null status is handed to the listener. */
    public void stop(SponsorshipStatus status) {
        handler.removeCallbacks(refreshTask);
        releaseVerifier();
        sessionActive = false;
        if (status != null) {
            eligibilityStatus.set(status);
        }
    }

    public SponsorshipStatus getEligibilityStatus() {
        SponsorshipStatus status = eligibilityStatus.get();
        return status == null ? SponsorshipStatus.INELIGIBLE_UNKNOWN : status;
    }

    public boolean isFreewayAppSponsored() {
        return getEligibilityStatus() == SponsorshipStatus.SPONSORED;
    }

    /** Session reports START to the server itself (sendSponsorshipEvent) once this answers NONE. */
    public ErrorCode startSponsoredSessionIfEligible() {
        SponsorshipStatus status = getEligibilityStatus();
        if (status != SponsorshipStatus.ELIGIBLE_FOR_SPONSORSHIP && status != SponsorshipStatus.SPONSORED) {
            return ErrorCode.INELIGIBLE;
        }
        sessionActive = true;
        eligibilityStatus.set(SponsorshipStatus.SPONSORED);
        return ErrorCode.NONE;
    }

    /**
     * Ends the sponsored session. The listener hears the end only when the caller asked for the stop
     * notification (platformLevel; Session.close asks for none). With no session running there is
     * nothing to stop, unless the shutdown is forced, and Session then reports no STOP.
     */
    public ErrorCode stopSponsoredSession(boolean platformLevel, boolean forcedShutdown) {
        boolean wasActive = sessionActive;
        sessionActive = false;
        if (platformLevel && getEligibilityStatus() == SponsorshipStatus.SPONSORED) {
            eligibilityStatus.set(SponsorshipStatus.ELIGIBLE_FOR_SPONSORSHIP);
        }
        return wasActive || forcedShutdown ? ErrorCode.NONE : ErrorCode.INVALID_STATE;
    }

    /** Reports the start or stop of the sponsored session to the server, off the caller's thread. */
    public void sendSessionState(final SessionState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    WebRequests.setSessionState(preferenceStore.getString(SettingKey.AUTH_TOKEN), state.name());
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    public void sendSetUserSessionState(boolean started) {
        sendSessionState(started ? SessionState.START : SessionState.STOP);
    }

    public void setListener(SponsorshipListener listener) {
        this.listener = listener;
    }

    public void setForceEligible(boolean force) {
        forceEligible = force;
        EligibilityVerifier running = verifier;
        if (running != null) {
            running.setForceEligibility(force);
        }
    }

    /** Treats the mobile network as roaming ("force roaming"). */
    public void setNetworkConnectivity(boolean roaming) {
        networkMonitor.refresh(context, roaming);
    }

    public void setSessionStarted(boolean started) {
        sponsorshipEnabled = started;
    }

    /** Test mode runs the SDK as a development build: short timers and sandbox operators. */
    public void setTestMode(boolean testMode) {
        SdkSettings.setEnvironment(!testMode);
    }

    public void setUserId(String userId) {
        cachedUserAccount = userId;
    }

    public static void setDirectDomains(Set<String> domains) {
        synchronized (directDomains) {
            directDomains.clear();
            if (domains != null) {
                directDomains.addAll(domains);
            }
        }
    }

    /** Runs the current check again now. */
    public void refreshVerifierState() {
        EligibilityVerifier running = verifier;
        if (running != null) {
            running.onEligibilityChanged();
        }
    }

    /** Forgets the operator and the eligibility found, and releases the mobile network. */
    public void resetEligibility() {
        releaseVerifier();
        currentOperator = null;
        sessionActive = false;
        verizonEligible = false;
        networkSwitcher.resetAndClearCachedInfo();
        eligibilityStatus.set(SponsorshipStatus.INELIGIBLE_UNKNOWN);
    }

    /** Hands the current network state to the stats collection (after a carrier simulation). */
    public void updateStatsSession() {
        Injector.get(StatsManager.class).onNetworkChanged(null, networkMonitor.getNetworkState(context));
    }

    @Override
    public void notifyOperator(OPERATOR operator) {
        handler.post(new OperatorUpdateTask(this, operator.getOperatorId(), operator.getOperatorType()));
    }

    /** The mode ("SANDBOX", "PRODUCTION") that the eligibility check reported. */
    @Override
    public void log(String mode) {
        operatorMode.set(mode);
    }

    /**
     * Clears the proxy choices before the operator mode picks one. The listener then enables the
     * operator's proxy, stores the mode and hands it to the native layer (setModeNative) itself.
     */
    void applyOperatorMode(String mode) {
        for (ProxyType type : ProxyType.values()) {
            type.setEnabled(false);
        }
    }

    void setEnvironmentMode(String mode) {
        preferenceStore.setString(SettingKey.ENVIRONMENT_MODE, mode.toUpperCase(Locale.ENGLISH));
    }

    boolean isSandbox() {
        return "sandbox".equalsIgnoreCase(preferenceStore.getString(SettingKey.ENVIRONMENT_MODE));
    }

    native void setModeNative(boolean sandbox);

    /** Called last by the listener, after the handover; nothing is left to do but note it. */
    void onOperatorModeChanged(String mode) {
        Logger.info(logTag, "", "operator mode: " + mode + ", proxies handed over");
    }

    boolean isSessionActive(String mode) {
        return sessionActive && TextUtils.equals(mode, operatorMode.get());
    }

    /** Notes a Verizon result; update pushes the Verizon proxy at once. */
    void setVerizonDataOnEligibility(EligibilityResult result, boolean update) {
        verizonEligible = result.state == EligibilityVerifier.EligibilityState.ELIGIBLE;
        if (update) {
            updateVerizonDataOnEligibility();
        }
    }

    /** Hands the Verizon proxy from the last authorization to the domain cache. */
    public void updateVerizonDataOnEligibility() {
        if (currentOperator == OPERATOR.VERIZON && verizonEligible) {
            domainCacheManager.updateVerizonProxy(verizonAuth.getHttpsProxyIp(), verizonAuth.getSdPort());
        }
    }
}
