/*
 * Runs the app side of the sponsored-data SDK: it starts the SDK session, turns the SDK's
 * eligibility and operator callbacks into an app-level status, and keeps operator and eligibility
 * facts in preferences so later checks can read them without the SDK. initialize() must run first,
 * because it fetches prefs, offerManager, configController, metricsTracker and sessionStarter,
 * which nearly every other method uses. initializeSdk checks the cached operator, pushes identity
 * and settings, and calls Session.initialize with an InitializationCallback. That callback sets
 * sdkInitialized and may request sponsorship. After that, onEligibility updates sponsorshipStatus,
 * stores eligibility and notifies listeners, while onOperatorId saves the operator and starts a
 * metadata or catalog refresh.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.ConnectivityUtil;
import app.core.util.ConnectivityUtil.NetworkState;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.ResourceIds;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.common.CarrierEndpoint;
import com.meltario.freeway.android.common.ProgressListener;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.endpoints.StatsCollector;
import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.EventSink;
import com.meltario.freewaysdk.android.OperatorInfoCallback;
import com.meltario.freewaysdk.android.OperatorInfoManager;
import com.meltario.freewaysdk.android.OperatorType;
import com.meltario.freewaysdk.android.Session;
import com.meltario.freewaysdk.android.TaskCallback;
import com.meltario.vpn.EventListener;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FreewaySDKManager implements com.meltario.freewaysdk.android.SponsorshipListener, Injector.Component,
		OperatorInfoCallback, EventSink, EventListener {

	private static final String[] EMPTY_ARRAY = {};
	/**
	 * Used for network-state lookups, toasts, string resources and Session.initialize.
	 */
	final Context context;

	/**
	 * Single app-level listener. notifyStatusListener calls it only with settled states, never
	 * with ELIGIBLE.
	 */
	public interface SponsorshipListener {
		void onSponsorshipStateChanged(SponsorshipStatus status);
	}

	/**
	 * App-level status. ELIGIBLE is a passing state between the SDK reporting eligibility and
	 * sponsorship being confirmed.
	 */
	public enum SponsorshipStatus {
		SPONSORED,

		NON_SPONSORED,

		ELIGIBLE,

		NO_NETWORK;

		private SponsorshipStatus() {
		}
	}

	private static final String logTag = LogFormatter.formatMessage(
			LogFormatter.LogModule.SPON_LIB, "FreewaySDKManager");
	/**
	 * Last code given to onStatusCode; -1 until the first call.
	 */
	private int verizonStatusCode = -1;
	/**
	 * Becomes true only when InitializationCallback receives ErrorCode.NONE; destroySdk clears it.
	 * onEligibility and startSession check it.
	 */
	private boolean sdkInitialized;
	/**
	 * Set when initialization returns ACCESSTOKEN_INVALID. retryInitialization uses it once and
	 * clears it.
	 */
	private boolean initRetryPending = false;
	/**
	 * Zero means no timing is running. Whichever of InitializationCallback.onResult or
	 * onOperatorId sees it first logs the elapsed time and zeroes it, so only one of the two logs
	 * a timing for each initialization.
	 */
	private long initStartTime = 0;

	private SessionStateManager sessionStarter;
	private CatalogManager offerManager;
	private PreferenceHelper prefs;
	private ConfigParamController configController;
	/**
	 * Receives the raw SDK status from every onEligibility call that gets past the initialization
	 * check.
	 */
	private final ListenerRegistry<com.meltario.freewaysdk.android.SponsorshipListener, com.meltario.freewaysdk.android.SponsorshipStatus> listeners;
	private SponsorshipStatus sponsorshipStatus = SponsorshipStatus.NON_SPONSORED;
	private MetricsTracker metricsTracker;
	private SponsorshipStatus previousStatus = null;
	/**
	 * initializeSdk sets this to Integer.MIN_VALUE so the next onOperatorId counts as a change;
	 * onEligibility stores -2 when not sponsored on mobile data.
	 */
	private int operatorId;
	/**
	 * Last IsAppDataSponsored value sent to the SDK; updateSponsoredSession sends only when the
	 * value changes.
	 */
	private boolean sponsoredDataFlag;
	private final String mccKey = "mcc";
	private final String mncKey = "mnc";
	/**
	 * Static. initialize() sets it to the stored user id; initializeSdk replaces it with null when
	 * there is no auth token.
	 */
	private static String userId;
	private ProgressListener statusListener;
	/**
	 * Replaced as a whole by setDirectDomains and sent to the SDK as its excluded set.
	 */
	private Set<String> directDomains = new HashSet<String>();
	private SponsorshipListener sponsorshipListener;
	/**
	 * While false, callMetaDataApi does not load anything; it only records in needsMetaDataUpdate
	 * whether a metadata fetch is due.
	 */
	private boolean checkForOffersEnabled = true;
	/**
	 * Starts true, so the first resumeCheckForOffers does a full metadata fetch. loadMetaData
	 * clears it.
	 */
	private boolean needsMetaDataUpdate = true;

	/**
	 * Stores only the context and the listener registry; the other collaborators arrive later in
	 * initialize().
	 */
	public FreewaySDKManager(Context context) {
		this.context = context;
		listeners = new AuthCallback(this);
	}

	public void applyDirectDomains() {
		Session.setExcludedApps(directDomains);
	}

	public void clearSponsorshipListener() {
		this.sponsorshipListener = null;
	}

	/**
	 * Clears the listener only if it is the same instance, so a replaced owner cannot remove the
	 * listener that replaced it.
	 */
	public void clearStatusListener(ProgressListener listener) {
		if (statusListener == listener) {
			statusListener = null;
		}
	}

	/**
	 * Once the cache is null, isOperatorMatching returns false, and the next initializeSdk resets
	 * eligibility.
	 */
	private void resetOperatorInfo() {
		Logger.info(logTag, "resetOperatorInfo=> setting operatorinfo as null");
		prefs.storeString(PrefKey.OPERATOR_INFO, null, true);
	}

	/**
	 * Caches the SIM's MCC and MNC as JSON such as {"mcc":"123","mnc":"45"}, but only when
	 * connected on mobile and both parts are known. In every other case (Wi-Fi, no connection, a
	 * "-1" part or a JSON error) it clears the cache through resetOperatorInfo.
	 */
	private void updateOperatorInfo() {
		NetworkState networkState = ConnectivityUtil.getNetworkState(context);
		boolean isDataStateChanged = false;
		if (networkState == NetworkState.CONNECTED && networkState.isMobile()) {
			String[] networkOpInfo = NetworkUtils
					.getSimOperatorParts(context);
			// "-1" marks a part that could not be read; the check below treats it as missing.
			String mOpId = "-1";
			String mncOpId = "-1";
			if (networkOpInfo != null && networkOpInfo.length > 0) {
				mOpId = networkOpInfo[0];
				mncOpId = networkOpInfo[1];
			}
			if (TextUtils.equals(mOpId, "-1")
					|| TextUtils.equals(mncOpId, "-1")) {
				isDataStateChanged = true;

			} else {
				JSONObject object = new JSONObject();
				try {
					object.put(mccKey, mOpId);
					object.put(mncKey, mncOpId);
					prefs.storeString(PrefKey.OPERATOR_INFO,object.toString(),
							true);
				} catch (JSONException e) {
					isDataStateChanged = true;
					e.printStackTrace();
				}
			}

		} else {
			isDataStateChanged = true;
		}
		if (isDataStateChanged) {

			Logger.info(logTag,
					"reseting operatorinfo because mcc or mnc received as -1");
			resetOperatorInfo();

		}

	}

	/**
	 * After the listener is notified, metrics upload is turned on; with no listener, or while
	 * ELIGIBLE, nothing happens.
	 */
	private void notifyStatusListener() {
		if ((sponsorshipListener != null)
				&& (sponsorshipStatus != SponsorshipStatus.ELIGIBLE)) {
			sponsorshipListener.onSponsorshipStateChanged(sponsorshipStatus);
			metricsTracker.setUploadEnabled(true);
		}

	}

	/**
	 * Sends the phone number as the session value, except for the MYDATA and MOBIFONEGO brands.
	 * The carrier field is always set to the stored app user id.
	 */
	private void setSessionIdentity() {
		String user = AppUtils.getFullPhoneNumber(prefs);
		String appUserId = prefs.getStringValue(PrefKey.APP_USER_ID, true);
		switch (BrandConfig.getBrand()) {
		case MYDATA:
		case MOBIFONEGO:
			break;
		default:
			Session.setSessionValue(user);
		}

		Session.setCarrier(appUserId);
	}

	/**
	 * Shows a centred long toast only when NOTIFY_ON_WIFI is set and the foreground app belongs to
	 * an active campaign. onEligibility calls it only when Wi-Fi ends a SPONSORED state.
	 */
	private void showWifiToast() {
		if (prefs.getBooleanValue(PrefKey.NOTIFY_ON_WIFI, true)) {
			String msg;
			String packageName = AppUtils.getForegroundPackage(context);
			boolean isForegroundPackageExistInActiveCampaign = offerManager
					.hasCampaignWithApp(packageName);
			Logger.info(
					logTag,
					"Method=>showNonUsingSponsoredDataOnWifiMessage**********isForegroundPackageExistInActiveCampaign********** "
							+ isForegroundPackageExistInActiveCampaign);
			if (isForegroundPackageExistInActiveCampaign) {
				msg = context
						.getString(ResourceIds.wifi_detection_msg);
				Logger.warn(logTag, "package name" + packageName);

				Toast toast = Toast.makeText(context, msg,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Refreshes the cached operator, then stores IS_ELIGIBILE. In force-eligible mode it writes
	 * whether the status is SPONSORED, whatever the network. Otherwise it writes only while
	 * connected, so the last value stays when offline. WAS_PREVIOUSLY_SPONSORED_ON_WWAN is only
	 * ever set to true here, never cleared.
	 */
	private void updateEligibilityState() {
		Logger.info(logTag,
				"updating operator information and setting eligibilitystatus = "
						+ (sponsorshipStatus == null ? null : sponsorshipStatus
								.name()));
		updateOperatorInfo();
		boolean isForceEligible = prefs.getBooleanValue(
				PrefKey.IS_APP_FORCE_ELIGIBLE, true);
		if (isForceEligible) {
			boolean isEligibleForSponsorshipOnForceApp = false;
			isEligibleForSponsorshipOnForceApp = sponsorshipStatus == SponsorshipStatus.SPONSORED;

			prefs.setBoolean(PrefKey.IS_ELIGIBILE,
					isEligibleForSponsorshipOnForceApp, true);
		} else {
			boolean isEligibleForSponsorship = false;
			NetworkState networkState = ConnectivityUtil
					.getNetworkState(context);
			if (networkState == NetworkState.CONNECTED) {
				isEligibleForSponsorship = sponsorshipStatus == SponsorshipStatus.SPONSORED;
				prefs.setBoolean(PrefKey.IS_ELIGIBILE,
						isEligibleForSponsorship, true);
				if (networkState.isMobile()
						&& sponsorshipStatus == SponsorshipStatus.SPONSORED) {
					prefs.setBoolean(
							PrefKey.WAS_PREVIOUSLY_SPONSORED_ON_WWAN, true,
							true);
				}
			}
		}
	}

	public int getVerizonStatusCode() {
		return verizonStatusCode;
	}

	/**
	 * Returns false unless on a mobile connection with a cached operator record. When all four
	 * values are present and not "-1", the result is whether both pairs match. Any missing or "-1"
	 * value clears the cache instead. Example: cache {"mcc":"123","mnc":"45"} and SIM 123/46 give
	 * false and keep the cache; an unreadable SIM gives "-1", which clears the cache.
	 */
	public boolean isOperatorMatching() {
		boolean isOperatorMatching = false;
		NetworkState networkState = ConnectivityUtil.getNetworkState(context);
		if (networkState == NetworkState.CONNECTED && networkState.isMobile()) {
			String[] networkOpInfo = NetworkUtils
					.getSimOperatorParts(context);
			String mccId = "-1";
			String mncId = "-1";
			if (networkOpInfo != null && networkOpInfo.length > 0) {
				mccId = networkOpInfo[0];
				mncId = networkOpInfo[1];
			}
			String savedOperaotorInfo = prefs.getStringValue(
					PrefKey.OPERATOR_INFO, true);
			if (savedOperaotorInfo != null) {
				try {
					JSONObject object = new JSONObject(savedOperaotorInfo);
					String savedMcc = object.optString(mccKey);
					String savedMnc = object.optString(mncKey);

					if ((!TextUtils.isEmpty(mccId))
							&& !TextUtils.equals(mccId, "-1")
							&& (!TextUtils.isEmpty(mncId))
							&& !TextUtils.equals(mncId, "-1")
							&& (!TextUtils.isEmpty(savedMcc))
							&& !TextUtils.equals(savedMcc, "-1")
							&& (!TextUtils.isEmpty(savedMnc))
							&& !TextUtils.equals(savedMnc, "-1")) {
						isOperatorMatching = TextUtils
								.equals(savedMcc, mccId)
								&& TextUtils.equals(savedMnc, mncId);
					} else {
						Logger.info(logTag,
								"reseting operatorinfo because mcc or mnc received as -1");
						prefs.storeString(PrefKey.OPERATOR_INFO, null, true);
					}

					Logger.info(
							logTag,
							String.format(
									"current mcc = %s, cureent mnc = %s, saved mcc = %s, saved mnc = %s",
									mccId, mncId, savedMcc, savedMnc));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return isOperatorMatching;

	}

	public boolean wasPreviouslySponsoredOnWwan() {
		return prefs.getBooleanValue(
				PrefKey.WAS_PREVIOUSLY_SPONSORED_ON_WWAN, true);
	}

	public boolean isSdkInitialized() {
		return sdkInitialized;
	}

	/**
	 * Reads only stored flags. Before initialize() sets prefs it returns false. In force-eligible
	 * mode the result is IS_ELIGIBILE AND IS_TYPE_SPONSORED_FOR_FORCE_ELIGIBLE. Otherwise it needs
	 * mobile data, IS_ELIGIBILE, and a stored OPERATOR_TYPE equal to SPONSORED, ignoring case.
	 */
	public boolean isEligibleForSponsorship() {
		if (prefs != null) {
			boolean isForceEligible = prefs.getBooleanValue(
					PrefKey.IS_APP_FORCE_ELIGIBLE, true);
			if ((isForceEligible) || (AppUtils.isOnMobileData())) {
				boolean isEligible = prefs.getBooleanValue(
						PrefKey.IS_ELIGIBILE, true);
				if (isForceEligible) {
					return isEligible
							&& prefs.getBooleanValue(
									PrefKey.IS_TYPE_SPONSORED_FOR_FORCE_ELIGIBLE,
									true);
				}

				boolean eligible = isEligible
						&& OperatorType.SPONSORED.name().equalsIgnoreCase(
								prefs.getStringValue(PrefKey.OPERATOR_TYPE,
										true));

				// Applies only outside force-eligible mode: for the roamfree brand on a smart
				// network, not roaming means not eligible, even when the flags say yes.
				if (BrandConfig.isRoamfree()) {
					NetworkState state = ConnectivityUtil
							.getNetworkState(context);
					if (AppUtils.isSmartNetwork() && state != null
							&& !state.isRoaming()) {
						Logger.info(
								logTag,
								"Do not start sponsorship if not roaming In RoamFree:isSmartNetwork:: "
										+ AppUtils.isSmartNetwork()
										+ "isRoaming::" + state.isRoaming());
						return false;
					}
				}

				return eligible;
			}
		}
		return false;
	}

	/**
	 * initializeSdk calls this when the SIM no longer matches the cached operator.
	 */
	public void resetEligibility() {
		Logger.info(logTag,
				"resetEligibility because cached operator is not same");
		sponsorshipStatus = SponsorshipStatus.NON_SPONSORED;
		prefs.setBoolean(PrefKey.IS_ELIGIBILE, false, true);
	}

	/**
	 * The wanted state is sponsored only when the SDK is initialized, isEligibleForSponsorship is
	 * true, and at least one of these holds: a valid session, an active data-pass reward, a
	 * connected SessionManager, or an enabled install tracker. updateSponsoredSession returns
	 * non-null only when it actually sent a new flag.
	 */
	public ErrorCode refreshSession() {
		boolean sessionState = false;
		ErrorCode updateCode = null;
		if ((isSdkInitialized()) && (isEligibleForSponsorship())) {
			boolean hasAvailableData = AppUtils
					.isSessionValid(configController);
			boolean isSessionBuyData = offerManager.isDataPassRewardActive();
			boolean isSdkConnected = SessionManager.getInstance().isConnected();
			boolean isListeningToInstallTracks =SponsoredAppInstallTracker.getInstance().isEnabled();
			if ((hasAvailableData) || (isSessionBuyData) || (isSdkConnected) || isListeningToInstallTracks) {
				sessionState = true;

			}
		}
		// Runs even when logged out, so the SDK's IsAppDataSponsored flag follows the wanted state
		// either way.
		updateCode = updateSponsoredSession(sessionState);
		boolean isLoggedIn = !TextUtils.isEmpty(prefs.getStringValue(
				PrefKey.APP_AUTH_TOKEN, true));
		// When logged in, the stats collector follows the wanted state. The session is restarted
		// if a new flag was sent or sessionStarter holds a different state, and only while
		// initialized.
		if (isLoggedIn) {
			StatsCollector.getInstance().setEnabled(sessionState);
			if ((updateCode != null)
					|| (sessionStarter.isDifferentState(sessionState))) {
				if (isSdkInitialized()) {
					startSessionWithFlags(sessionState, false);
				}
			}

		}
		return updateCode;
	}

	/**
	 * Runs the stored eligibility logic with enabled=false; restartSession is its counterpart and
	 * also refreshes the session identity first.
	 */
	public void endSession() {
		applyEligibilityLogic(false);
	}

	/**
	 * Collects every SDK setting into one list and sends it with a single Session.applySettings
	 * call, returning that call's code. Values come from EndpointConfig, preferences and
	 * configController at the time of the call.
	 */
	public ErrorCode startSessionWithParams() {
		String sdkEndPoint = EndpointConfig.getSdkEndPoint();
		// Despite its name, this holds the connector dev key; it is sent as
		// FreewayConnectorDevKey.
		String connectEndpoint = EndpointConfig.getConnectorDevKey();

		String connectorEndPoint;
		connectorEndPoint = EndpointConfig.getConnectorEndPoint();
		String prodConnectorDevKey = EndpointConfig.getProdConnectorDevKey();
		String prodEndpoint = EndpointConfig.getProdConnectorEndPoint();
		String authToken = prefs.getStringValue(PrefKey.APP_AUTH_TOKEN, true);
		String AttEligibilityEndPoint = ApiEndpoints
				.getApiBaseUrl(prefs);
		boolean forceATT = prefs.getBooleanValue(PrefKey.USE_ATT, true);
		boolean forceVerizon = prefs.getBooleanValue(PrefKey.USE_VERIZON, true);
		String proxyEndpointAtt = AppUtils.getProxyEndpoint(prefs,
				CarrierEndpoint.ATT_PRODUCION_ENDPOINT);
		String proxyPortAtt = AppUtils.getProxyEndpoint(prefs,
				CarrierEndpoint.ATT_PRODUCTION_PORT);
		// An empty stored port means 443, and "8443" gives 8443. Non-numeric text makes
		// Integer.parseInt throw NumberFormatException, which leaves this method.
		int portAtt = TextUtils.isEmpty(proxyPortAtt) ? 443 : Integer
				.parseInt(proxyPortAtt);

		String proxyEndpointAttSand = AppUtils.getProxyEndpoint(prefs,
				CarrierEndpoint.ATT_SANDBOX_ENDPOINT);
		String proxyPortAttSand = AppUtils.getProxyEndpoint(prefs,
				CarrierEndpoint.ATT_SANDBOX_PORT);
		int portAttSand = TextUtils.isEmpty(proxyPortAttSand) ? 443 : Integer
				.parseInt(proxyPortAttSand);

		String proxyEndpointVerizon = AppUtils.getProxyEndpoint(prefs,
				CarrierEndpoint.VERIZON_PRODUCION_ENDPOINT);
		String proxyPortVerizon = AppUtils.getProxyEndpoint(prefs,
				CarrierEndpoint.VERIZON_PRODUCTION_PORT);
		int portVerizon = TextUtils.isEmpty(proxyPortVerizon) ? 443 : Integer
				.parseInt(proxyPortVerizon);

		String proxyEndpointVerizonSand = AppUtils.getProxyEndpoint(prefs,
				CarrierEndpoint.VERIZON_SANDBOX_ENDPOINT);
		String proxyPortvVerizonSand = AppUtils.getProxyEndpoint(prefs,
				CarrierEndpoint.VERIZON_SANDBOX_PORT);
		int portVerizonSand = TextUtils.isEmpty(proxyPortvVerizonSand) ? 443
				: Integer.parseInt(proxyPortvVerizonSand);

		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair forceATTBasicNameValuePair = new BasicNameValuePair(
				"ForceAtt", String.valueOf(forceATT));

		BasicNameValuePair forceVZBasicNameValuePair = new BasicNameValuePair(
				"ForceVerizon", String.valueOf(forceVerizon));
		BasicNameValuePair eligiblityBasicNameValuePair = new BasicNameValuePair(
				"AttEligibilityEndPoint",
				String.valueOf(AttEligibilityEndPoint));
		// String.valueOf turns a null token into the text "null", so the pair is always present.
		BasicNameValuePair accessTokenBasicNameValuePair = new BasicNameValuePair(
			"AccessToken", String.valueOf(authToken));

		BasicNameValuePair productionProxyEndpointAttBasicNameValuePair = new BasicNameValuePair(
				"ProductionAttCspProxyEndpoint",
				String.valueOf(proxyEndpointAtt));
		BasicNameValuePair productionProxyPortAttBasicNameValuePair = new BasicNameValuePair(
				"ProductionAttCspProxyPort", String.valueOf(portAtt));

		BasicNameValuePair sandboxProxyEndpointAttBasicNameValuePair = new BasicNameValuePair(
				"SandboxAttCspProxyEndpoint",
				String.valueOf(proxyEndpointAttSand));
		BasicNameValuePair sandboxProxyPortAttBasicNameValuePair = new BasicNameValuePair(
				"SandboxAttCspProxyPort", String.valueOf(portAttSand));

		BasicNameValuePair attOperatorCode = new BasicNameValuePair(
				"AttOperatorCode", String.valueOf(prefs.getInt(
						PrefKey.ATT_OPERATOR_CODE, true)));

		BasicNameValuePair productionProxyEndpointVZBasicNameValuePair = new BasicNameValuePair(
				"ProductionVerizonCspProxyEndpoint",
				String.valueOf(proxyEndpointVerizon));
		BasicNameValuePair productionProxyPortVZBasicNameValuePair = new BasicNameValuePair(
				"ProductionVerizonCspProxyPort", String.valueOf(portVerizon));

		BasicNameValuePair sandboxProxyEndpointVZBasicNameValuePair = new BasicNameValuePair(
				"SandboxVerizonCspProxyEndpoint",
				String.valueOf(proxyEndpointVerizonSand));
		BasicNameValuePair sandboxProxyPortVZBasicNameValuePair = new BasicNameValuePair(
				"SandboxVerizonCspProxyPort", String.valueOf(portVerizonSand));

		BasicNameValuePair verizonCampaignIdPair = new BasicNameValuePair(
				"VerizonCampaignId",
				configController.getConfig(ConfigParamController.ConfigKey.vzCampaignId));

		BasicNameValuePair verizonOperatorCode = new BasicNameValuePair(
				"VerizonOperatorCode", String.valueOf(prefs.getInt(
						PrefKey.VERIZON_OPERATOR_CODE, true)));

		BasicNameValuePair endPointpair = new BasicNameValuePair(
				"ServerEndpoint", sdkEndPoint);

		BasicNameValuePair proPair = new BasicNameValuePair("UseProductions",
				String.valueOf(
						prefs.getBooleanValue(PrefKey.IS_PRODUCTION, true))
						);

		String conUrl = connectorEndPoint;
		BasicNameValuePair initializeWebView = new BasicNameValuePair(
				"InitializeWebview", String.valueOf(true));
		BasicNameValuePair freewayConnectorEndPointPair = new BasicNameValuePair(
				"FreewayConnectorEndPoint", conUrl);
		BasicNameValuePair freewayConnectorDevKeyPair = new BasicNameValuePair(
				"FreewayConnectorDevKey", connectEndpoint);
		BasicNameValuePair freewayProdConnectorEndPointPair = new BasicNameValuePair(
				"FreewayProdConnectorEndPoint", prodEndpoint);
		BasicNameValuePair freewayProdConnectorDevKeyPair = new BasicNameValuePair(
				"FreewayProdConnectorDevKey", prodConnectorDevKey);
		// getServerUrl(false) supplies the production proxy and getServerUrl(true) the sandbox
		// proxy.
		BasicNameValuePair forceProductionsPair = new BasicNameValuePair(
				"ForceEligibleProductionProxy",
				AppUtils.getServerUrl(false));
		BasicNameValuePair forceSandboxPair = new BasicNameValuePair(
				"ForceEligibleSandboxProxy",AppUtils.getServerUrl(true));

		list.add(forceATTBasicNameValuePair);
		list.add(forceVZBasicNameValuePair);
		list.add(eligiblityBasicNameValuePair);
		list.add(accessTokenBasicNameValuePair);
		list.add(productionProxyEndpointAttBasicNameValuePair);
		list.add(productionProxyPortAttBasicNameValuePair);
		list.add(sandboxProxyEndpointAttBasicNameValuePair);
		list.add(sandboxProxyPortAttBasicNameValuePair);
		list.add(endPointpair);
		list.add(proPair);
		list.add(productionProxyEndpointVZBasicNameValuePair);
		list.add(productionProxyPortVZBasicNameValuePair);
		list.add(sandboxProxyEndpointVZBasicNameValuePair);
		list.add(sandboxProxyPortVZBasicNameValuePair);
		list.add(attOperatorCode);
		list.add(verizonOperatorCode);
		list.add(verizonCampaignIdPair);
		list.add(initializeWebView);
		list.add(freewayConnectorEndPointPair);
		list.add(freewayConnectorDevKeyPair);
		list.add(freewayProdConnectorEndPointPair);
		list.add(freewayProdConnectorDevKeyPair);
		list.add(forceProductionsPair);
		list.add(forceSandboxPair);
		return Session.applySettings(list);
	}

	/**
	 * Acts only when the SDK is initialized but not eligible, and saveOperatorForEligibility has
	 * stored a record. That JSON is passed to a CarrierVerifyThread, which starts on its own
	 * thread, so the caller does not wait.
	 */
	public void checkOperatorForEligibility() {
		if ((isSdkInitialized()) && (!isEligibleForSponsorship())) {
			String operatorInfo = prefs
					.getStringValue(
							PrefKey.OPERATOR_INFO_FOR_ELIGIBLE_OPERATOR, true);

			if (!TextUtils.isEmpty(operatorInfo)) {

				CarrierVerifyThread carrierVerifyThread = new CarrierVerifyThread(
						this, operatorInfo);
				carrierVerifyThread.start();

			}

		}
	}

	public void setCheckForOffersEnabled(boolean enabled) {
		this.checkForOffersEnabled = enabled;
	}

	/**
	 * Acts at most once per ACCESSTOKEN_INVALID result. disconnectVpn calls the application's
	 * handleLogout(false).
	 */
	public void retryInitialization() {
		if (initRetryPending) {
			initRetryPending = false;
			disconnectVpn();
		}
	}

	/**
	 * sdkInitialized is cleared before startSession, so startSession always sends a non-sponsored
	 * state with forced renewal, even if the VPN is connected. The status is then stored as
	 * NON_SPONSORED, uploads are turned off, the flag is reset, and the phone number and country
	 * code are cleared.
	 */
	public void destroySdk() {
		VpnBase.addEventListener(null);
		Session.addStateListener(null);
		Session.addEventListener(null);
		sdkInitialized = false;
		startSession(false, false, true);
		Session.close();
		sponsorshipStatus = SponsorshipStatus.NON_SPONSORED;
		updateEligibilityState();
		metricsTracker.setUploadEnabled(false);
		sponsoredDataFlag = false;
		VpnBase.unregisterAppInfo();
		prefs.storeString(PrefKey.PHONE_NUMBER, null, true);
		prefs.storeString(PrefKey.COUNTRY_CODE, null, true);
		// For MyData, refreshSession now finds sessionState false, and sponsoredDataFlag is
		// already false, so no setting is sent and no session restart happens. Its only effect is
		// to turn off the stats collector when logged in.
		if (BrandConfig.isMyData()) {
			refreshSession();
		}
	}

	public void disconnectVpn() {
		BaseFreewayApplication2.getInstance().handleLogout(false);
	}

	public void restartSession() {
		setSessionIdentity();
		applyEligibilityLogic(true);
	}

	/**
	 * Replays the fetch decision recorded while paused: if a fetch was pending, metadata is
	 * reloaded; otherwise the catalog timer is restarted.
	 */
	public void resumeCheckForOffers() {
		checkForOffersEnabled = true;
		loadMetaData(needsMetaDataUpdate);

	}

	/**
	 * A full metadata fetch is due when the app version differs from APP_VERSION, when the cached
	 * device value differs from DEVICE_VERSION (an empty value skips that check), or when
	 * RECENT_OPERATOR_ID differs from OPERATOR_ID_TO_CONTROL_CATALOG.
	 */
	private void callMetaDataApi(int recentOutLookOprLastId) {
		boolean shouldCallMetadata = false;
		Logger.info(logTag, "callMetaDataApi");
		String appVersion = AppUtils.getVersionName(AppContext.getContext());
		String cachedNetWorkDevice = NetworkUtils.getCachedValue();
		if (((!TextUtils.isEmpty(appVersion)) && (!appVersion
				.equalsIgnoreCase(prefs.getStringValue(PrefKey.APP_VERSION,
						true))))
				|| ((!TextUtils.isEmpty(cachedNetWorkDevice)) && (!cachedNetWorkDevice
						.equalsIgnoreCase(prefs.getStringValue(
								PrefKey.DEVICE_VERSION, true))))
				|| (prefs.getInt(PrefKey.RECENT_OPERATOR_ID, true) != prefs
						.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true))) {
			shouldCallMetadata = true;
		}
		// The comparison above runs before this write, so it sees the id from the previous call.
		// Example: recent is 5 and saveOperatorId(7) set the catalog id to 7, so a fetch is due
		// and recent becomes 7. The next call with 7 finds them equal.
		prefs.setInt(PrefKey.RECENT_OPERATOR_ID, recentOutLookOprLastId,
				true);
		if (checkForOffersEnabled) {
			Logger.info(logTag,
					"callMetaDataApi=> checkForOffers->shouldCallMetadata: "
							+ shouldCallMetadata);
			loadMetaData(shouldCallMetadata);
		} else {
			// While paused, this only ever sets the pending flag, so a due fetch survives later
			// calls where no fetch was due.
			if (shouldCallMetadata) {
				needsMetaDataUpdate = true;
			}
			Logger.info(logTag, "callMetaDataApi=> mIsNeedUpdatedMetaData: "
					+ needsMetaDataUpdate);
		}
	}

	/**
	 * The pending flag is cleared first, whichever branch runs. true reports
	 * FINALIZING_CONFIGURATION and starts a metadata load. false reports CHECKING_FOR_OFFERS and
	 * restarts the catalog refresh timer of the injected CatalogManager.
	 */
	private void loadMetaData(boolean shouldCallMetadata) {
		needsMetaDataUpdate = false;
		if (shouldCallMetadata) {
			if (statusListener != null) {
				statusListener
						.onStageChanged(ProgressListener.ProgressStage.FINALIZING_CONFIGURATION);
			}
			MetaDataManager metaDataManager = Injector.get(MetaDataManager.class);
			metaDataManager.setEnabled(true);
			metaDataManager.setMetaData(statusListener);
		} else {
			if (statusListener != null) {
				statusListener
						.onStageChanged(ProgressListener.ProgressStage.CHECKING_FOR_OFFERS);
			}
			CatalogManager offerManager = Injector.get(CatalogManager.class);
			offerManager.restartRefreshTimer();
		}

	}

	public void setSponsorshipListener(SponsorshipListener sponsorshipListener) {
		this.sponsorshipListener = sponsorshipListener;
	}

	public void setStatusListener(ProgressListener statusListener) {
		this.statusListener = statusListener;
	}

	public void removeListener(com.meltario.freewaysdk.android.SponsorshipListener listener) {
		listeners.unregister(listener);
	}

	/**
	 * Same as initializeSdk, with the INITIALIZING progress stage reported.
	 */
	public void initialize(TaskCallback taskCallback) {
		initializeSdk(taskCallback, true);
	}

	/**
	 * Sends the value as CurrentSimulation. InitializationCallback passes the stored
	 * SIMULATE_NETWORK_NAME value here unchanged.
	 */
	public ErrorCode setSimulatedNetwork(int selectedCarrier) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair networkCodeParam = new BasicNameValuePair(
				"CurrentSimulation", String.valueOf(selectedCarrier));
		params.add(networkCodeParam);
		ErrorCode errorCode = Session.applySettings(params);
		return errorCode;
	}

	public ErrorCode setForceEligible(boolean forceEligible) {
		ArrayList<BasicNameValuePair> forceEligibleParams = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair forceEligibleParam = new BasicNameValuePair(
				"ForceEligible", String.valueOf(forceEligible));
		forceEligibleParams.add(forceEligibleParam);
		ErrorCode errorCode = Session.applySettings(forceEligibleParams);
		return errorCode;
	}

	/**
	 * The steps run in order. The operator id is reset so the next onOperatorId counts as new, and
	 * a SIM that no longer matches the cache resets eligibility. Identity, settings, excluded apps
	 * and eligibility logic are pushed before Session.initialize. This object is removed as a
	 * listener before the call. The returned code is only logged; the real result arrives in
	 * InitializationCallback.
	 */
	public void initializeSdk(TaskCallback taskCallback, boolean shouldShowLog) {

		Logger.info(logTag, "initializeSDK api call");
		operatorId = Integer.MIN_VALUE;
		initStartTime = System.currentTimeMillis();
		AppUtils.logApiTiming(0, initStartTime, "initializeSDK");
		boolean isOperatorMatching = isOperatorMatching();
		if (!isOperatorMatching) {
			resetEligibility();
		}
		if ((statusListener != null) && (shouldShowLog)) {
			statusListener.onStageChanged(ProgressListener.ProgressStage.INITIALIZING);
		}
		String authToken = prefs.getStringValue(PrefKey.APP_AUTH_TOKEN, true);
		userId = TextUtils.isEmpty(authToken) ? null : prefs.getStringValue(
				PrefKey.APP_USER_ID, true);
		setSessionIdentity();
		startSessionWithParams();

		applyDirectDomains();
		applyEligibilityLogic(false);
		Session.removeStateListener(this);
		Session.removeEventListener(this);
		VpnBase.removeEventListener(this);
		ErrorCode error = Session.initialize(EndpointConfig.getDevKey(),
				FreewaySDKManager.userId, new InitializationCallback(
						taskCallback), this.context);
		Logger.info(logTag, "initializeSDK : " + error);

	}

	/**
	 * Adds networkmcc, networkmnc and operatorid to the stored JSON and keeps any other keys. If
	 * the stored text cannot be parsed, the JSONException is caught and nothing is written.
	 * CarrierVerifyThread later receives this record.
	 */
	private void saveOperatorForEligibility(int operatorId) {
		try {
			String operatorInfo = prefs.getStringValue(
					PrefKey.OPERATOR_INFO_FOR_ELIGIBLE_OPERATOR, true);

			JSONObject jsonObject = null;
			if (!TextUtils.isEmpty(operatorInfo)) {
				jsonObject = new JSONObject(operatorInfo);
			}
			String[] networkOpInfo = NetworkUtils
					.getSimOperatorParts(context);
			String mccId = "-1";
			String mncId = "-1";
			if (networkOpInfo != null && networkOpInfo.length > 0) {
				mccId = networkOpInfo[0];
				mncId = networkOpInfo[1];
			}
			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}
			jsonObject.put("networkmcc",
					mccId);
			jsonObject.put("networkmnc",
					mncId);
			jsonObject.put("operatorid",
					operatorId);
			prefs.storeString(
					PrefKey.OPERATOR_INFO_FOR_ELIGIBLE_OPERATOR,
					jsonObject.toString(), true);
		} catch (JSONException e) {

		}

	}

	/**
	 * Updates the in-memory id, clears WAS_REWARD_ONLY_ENABLED and writes the catalog operator id.
	 * Negative ids, such as the -2 from onEligibility, do not reach the eligibility record.
	 */
	private void saveOperatorId(int id) {
		this.operatorId = id;
		AppUtils.showToast("saving operator id: " + id, Toast.LENGTH_SHORT,
				true);
		prefs.setBoolean(PrefKey.WAS_REWARD_ONLY_ENABLED, false, true);
		prefs.setInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, id, true);
		if (id >= 0) {
			saveOperatorForEligibility(id);
		}
	}

	/**
	 * Returns null when the value is unchanged, otherwise the applySettings code. The field is
	 * updated before sending, so a failed send is not repeated by a later call with the same
	 * value.
	 */
	private ErrorCode updateSponsoredSession(boolean forceSponsored) {
		ErrorCode errorCode = null;
		if (sponsoredDataFlag != forceSponsored) {
			this.sponsoredDataFlag = forceSponsored;
			BasicNameValuePair eligibility = new BasicNameValuePair(
					"IsAppDataSponsored", String.valueOf(forceSponsored));
			ArrayList<BasicNameValuePair> eliList = new ArrayList<BasicNameValuePair>();
			eliList.add(eligibility);
			errorCode = Session.applySettings(eliList);
		}
		return errorCode;
	}

	/**
	 * Does nothing when no logic types are stored.
	 */
	public void applyEligibilityLogic(boolean enabled) {
		String logicTypes = prefs.getStringValue(
				PrefKey.ELIGIBILITY_LOGIC_TYPE_ARRAY, true);
		if (logicTypes != null) {
			Session.refreshEligibility(logicTypes, enabled);
		}
	}

	public void addListener(com.meltario.freewaysdk.android.SponsorshipListener listener) {
		listeners.register(listener);
	}

	/**
	 * Before initialization it only shows the debug toast and returns. Afterwards it maps the SDK
	 * status onto the app status, stores eligibility, notifies the single listener, dispatches to
	 * the registry, records operator -2 when not sponsored on mobile data, and finally refreshes
	 * the catalog. An SDK status not listed in the switch leaves the app status as it was.
	 */
	@Override
	public void onEligibility(com.meltario.freewaysdk.android.SponsorshipStatus sponsorshipStatus) {
		AppUtils.showToast("Status : " + sponsorshipStatus.toString(),
				Toast.LENGTH_LONG, true);
		Logger.info(logTag,
				"onStatusChange in FreewaySDKManager with status: "
						+ sponsorshipStatus);
		if (!this.sdkInitialized) {
			return;
		}
		switch (sponsorshipStatus) {
		case INELIGIBLE_DEVKEY:
		case INELIGIBLE_UNKNOWN:
		case INELIGIBLE_WWAN:
			this.sponsorshipStatus = SponsorshipStatus.NON_SPONSORED;
			VpnBase.disconnectVpn();
			break;
		// While not sponsored, the state becomes ELIGIBLE, which the listener never sees, and
		// sponsorship is requested. The SDK's later SPONSORED callback completes the move.
		case ELIGIBLE_FOR_SPONSORSHIP:
			if (this.sponsorshipStatus != SponsorshipStatus.SPONSORED) {
				this.sponsorshipStatus = SponsorshipStatus.ELIGIBLE;
				Enum<?> status = Session.requestStartSponsorship();
				Logger.info(logTag,
						"error code from startSponsoredSession inside onStatus callback "
								+ status.toString());
			} else {
				AppUtils.showToast("EFS but already sponsored ",
						Toast.LENGTH_LONG, true);
			}
			break;
		// The state is stored before logging out through disconnectVpn; updateEligibilityState
		// runs again after the switch.
		case INELIGIBLE_ACCESSTOKEN:
			this.sponsorshipStatus = SponsorshipStatus.NON_SPONSORED;
			updateEligibilityState();
			this.disconnectVpn();
			break;
		// The old status is checked before it is overwritten, so the toast appears only when Wi-Fi
		// ends a SPONSORED state.
		case INELIGIBLE_WIFI:
			VpnBase.disconnectVpn();
			if (this.sponsorshipStatus == SponsorshipStatus.SPONSORED) {
				showWifiToast();
			}
			this.sponsorshipStatus = SponsorshipStatus.NON_SPONSORED;
			break;
		case INELIGIBLE_NO_NETWORK:
			this.sponsorshipStatus = SponsorshipStatus.NO_NETWORK;
			VpnBase.disconnectVpn();
			break;
		case SPONSORED:
			this.sponsorshipStatus = SponsorshipStatus.SPONSORED;
			break;
		}

		updateEligibilityState();
		notifyStatusListener();

		// The parameter hides the field here: registry listeners get the raw SDK status, not the
		// mapped app status.
		listeners.dispatchAll(sponsorshipStatus);
		if (this.sponsorshipStatus == SponsorshipStatus.NON_SPONSORED) {
			if ((AppUtils.isOnMobileData()))
				{
				// -2 also goes to OPERATOR_ID_TO_CONTROL_CATALOG through saveOperatorId, but
				// saveOperatorForEligibility skips it.
				saveOperatorId(-2);
				}
		}
		offerManager.refreshCatalogIfAuthenticated();
	}

	/**
	 * Injector hook that fetches collaborators; prefs and the other fields are null until it runs.
	 */
	@Override
	public void initialize() {
		offerManager = Injector.get(CatalogManager.class);
		prefs = Injector.get(PreferenceHelper.class);
		userId = prefs.getStringValue(PrefKey.APP_USER_ID, true);
		configController = Injector.get(ConfigParamController.class);
		sessionStarter = new SessionStateManager(prefs);
		metricsTracker = Injector.get(MetricsTracker.class);

	}

	/**
	 * An explicit true wins. Otherwise the flag is the stored sponsoredDataFlag, or whether the
	 * VPN is CONNECTED. Without initialization it is always false. Example: startSession(false,
	 * false, true) while uninitialized with the VPN connected sends false with forced renewal.
	 */
	public ErrorCode startSession(boolean startSponsorship, boolean useStoredSponsoredFlag, boolean forceRenweal) {
		ErrorCode code = ErrorCode.UNKNOWN;
		boolean sponsoredFlag = startSponsorship;
		if (!startSponsorship) {
			if (useStoredSponsoredFlag) {
				sponsoredFlag = this.sponsoredDataFlag;
			} else {
				sponsoredFlag = VpnBase.getVpnState() == VpnState.CONNECTED;
			}
		}
		sponsoredFlag = !isSdkInitialized() ? false : sponsoredFlag;
		code = sessionStarter.setSessionState(sponsoredFlag, forceRenweal);
		return code;
	}

	/**
	 * Same as startSession without forced renewal.
	 */
	public ErrorCode startSessionWithFlags(boolean forceStart,
			boolean useStoredSponsoredFlag) {
		ErrorCode code = ErrorCode.UNKNOWN;
		 code = startSession(forceStart, useStoredSponsoredFlag, false);
		return code;
	}

	/**
	 * Ignores repeats: work starts only when the id differs from the in-memory id or the type
	 * differs from the stored OPERATOR_TYPE. The operator is saved only on mobile data, when the
	 * id comes from network capability, or when the type is SPONSORED_WWAN. callMetaDataApi runs
	 * on every change, saved or not.
	 */
	@Override
	public void onOperatorId(int id, boolean isFromNetworkCapability,
			OperatorType operatorType) {

		OperatorType type = OperatorType.getOperatorType(prefs
				.getStringValue(PrefKey.OPERATOR_TYPE, true));

		if (this.operatorId != id || type != operatorType) {
			if (initStartTime != 0) {
				AppUtils.logApiTiming(System.currentTimeMillis(), initStartTime,
						"onOperatorIdReceived");
				initStartTime = 0;
			}
			AppUtils.showToast("operatorId from networkinfo api: " + id,
					Toast.LENGTH_LONG, true);
			if ((AppUtils.isOnMobileData() || isFromNetworkCapability)
					|| operatorType == OperatorType.SPONSORED_WWAN) {

				// SPONSORED_WWAN is stored as SPONSORED, so isEligibleForSponsorship's check on
				// SPONSORED passes; a null type is stored as NOT_SUPPORTED.
				if (operatorType == OperatorType.SPONSORED_WWAN) {
					operatorType = OperatorType.SPONSORED;
				}
				saveOperatorId(id);

				prefs.setBoolean(PrefKey.ATLEAST_ONCE_DETECTED_WWAN, true,
						true);

				prefs.storeString(PrefKey.OPERATOR_TYPE,
						(operatorType == null ? OperatorType.NOT_SUPPORTED
								.name() : operatorType.name()), true);
			}
			callMetaDataApi(id);
			Logger.info(logTag, "operatorId: " + id
					+ ", isFromNetworkCapability: " + isFromNetworkCapability
					+ ", OperatorType: " + operatorType);

		}
	}

	@Override
	public void onStatusCode(int statusCode) {
		Logger.info(logTag, "VerizonStatusCode: " + statusCode);
		// Stored for getVerizonStatusCode; nothing else here reads it.
		this.verizonStatusCode = statusCode;

	}

	/**
	 * Sends the detection event to two targets: the Freeway target gets paramMap unchanged, the
	 * other gets the copy. A supported operator then also sends a named event.
	 */
	@Override
	public void onOperatorEvent(Map<String, Object> paramMap) {
		Map<String,Object> firebaseMap = new HashMap<>();
		firebaseMap.putAll(paramMap);
		// the CleverTap copy carries the error message cut to 40 characters
		if(firebaseMap.containsKey("errorMessage")) {
			String errorMessage=(String) firebaseMap.get("errorMessage");

			if (!TextUtils.isEmpty(errorMessage)&&errorMessage.length()>40) {
				errorMessage = errorMessage.substring(0, 40);
				firebaseMap.put("errorMessage", errorMessage);
			}
		}
		MetricsTracker metricsTracker = Injector.get(MetricsTracker.class);
		metricsTracker.trackEvent(MetricsTracker.EventType.SUPPORTED_OPERATOR_DETECTION, paramMap, EventTarget.Freeway);
		metricsTracker.trackEvent(MetricsTracker.EventType.SUPPORTED_OPERATOR_DETECTION, firebaseMap, EventTarget.CleverTap);
		// Both keys must be present, and their values are cast to String.
		if(paramMap.containsKey(OperatorInfoManager.OperatorEventKey.supported.name())&&paramMap.containsKey(OperatorInfoManager.OperatorEventKey.operatorId.name())) {
			boolean supported=false;
			int operatorId=-1;
			try {
				String supportedString=(String) paramMap.get(OperatorInfoManager.OperatorEventKey.supported.name());
				String operatoridString=(String) paramMap.get(OperatorInfoManager.OperatorEventKey.operatorId.name());
				supported=Boolean.parseBoolean(supportedString);
				operatorId=Integer.parseInt(operatoridString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Example: supported "true" and operatorId "7" send OPERATOR_DETECTED_7. If the id
			// text does not parse, operatorId stays -1 and nothing is sent.
			if(supported&&operatorId>-1) {
				metricsTracker.sendToAppsFlyer("OPERATOR_DETECTED_"+operatorId, new HashMap<String, Object>(), EventTarget.AppsFlyer);
			}
		}
	}

	/**
	 * SET_USAGE_STATS events, matched ignoring case, are dropped unless usage-API logs are
	 * enabled. The map is passed through AppUtils.removeFromMapValues with null before tracking.
	 * Names that parseEventType cannot match are dropped.
	 */
	@Override
	public void sendEvent(Map<String, Object> data, String eventTypeForCurrentEvent) {
		if (MetricsTracker.EventType.SET_USAGE_STATS.name().equalsIgnoreCase(eventTypeForCurrentEvent) && !AppUtils.isSetUsageApiLogsEnabled()) {
			return;
		}
		AppUtils.removeFromMapValues(data, null);

		MetricsTracker metricsTracker = Injector.get(MetricsTracker.class);
		EventType eventType = parseEventType(eventTypeForCurrentEvent);
		if(eventType != null) {
			metricsTracker.trackEvent(eventType, data);
		}
	}

	/**
	 * Case-sensitive exact match against four event types; anything else gives null. A lower-case
	 * "set_usage_stats" passes sendEvent's case-insensitive filter but is dropped here.
	 */
	private EventType parseEventType(String eventTypeForCurrentEvent) {
		if (MetricsTracker.EventType.SET_NETWORK_INFO.name().equals(eventTypeForCurrentEvent)) {
            return MetricsTracker.EventType.SET_NETWORK_INFO;
        }
        if (MetricsTracker.EventType.API.name().equals(eventTypeForCurrentEvent)) {
            return MetricsTracker.EventType.API;
        }
        if (MetricsTracker.EventType.SET_USAGE_STATS.name().equals(eventTypeForCurrentEvent)) {
            return MetricsTracker.EventType.SET_USAGE_STATS;
        }
        if (MetricsTracker.EventType.MISSING_AINFO.name().equals(eventTypeForCurrentEvent)) {
            return MetricsTracker.EventType.MISSING_AINFO;
        }
		return null;
	}

	/**
	 * True only when isEligibleForSponsorship holds and the ATT_OPERATOR_CODE in the passed prefs
	 * is not -1 and equals that prefs' OPERATOR_ID_TO_CONTROL_CATALOG.
	 */
	public boolean isAttOperatorMatching(PreferenceHelper prefs) {
		return  isEligibleForSponsorship()&& prefs.getInt(
				PrefKey.ATT_OPERATOR_CODE, true) != -1
				&& prefs.getInt(PrefKey.ATT_OPERATOR_CODE, true) == prefs
						.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true);

	}

	/**
	 * Copies the entries into the field's own set, so later changes to the caller's set are not
	 * seen, then pushes the new set to the SDK at once.
	 */
	public void setDirectDomains(Set<String> newDirectDomains) {
		Logger.info(logTag, "addDirectDomain=> directDoaminSet "
				+ newDirectDomains);
		directDomains.clear();
		directDomains.addAll(newDirectDomains);
		applyDirectDomains();
	}

	// Finishes SDK setup once initialization reports back, then forwards to the caller's callback.
	private class InitializationCallback implements TaskCallback {
		/**
		 * May be null; each forward checks for it.
		 */
		private TaskCallback callback;

		public InitializationCallback(TaskCallback callback) {
			this.callback = callback;
		}

		/**
		 * Logs the init timing if still running. An invalid access token leads to logout and
		 * returns without setting sdkInitialized, updating state or calling the wrapped callback.
		 */
		@Override
		public void onResult(ErrorCode result) {
			if (initStartTime != 0) {
				AppUtils.logApiTiming(System.currentTimeMillis(), initStartTime,
						"initializeSDK");
				initStartTime = 0;
			}
			Logger.info(logTag, "afterInitialization ErrorCode : " + result);
			AppUtils.showToast("afterInitialization ErrorCode : " + result,
					Toast.LENGTH_LONG, true);
			boolean isAccessTokenInvalid = result == ErrorCode.ACCESSTOKEN_INVALID;
			if (isAccessTokenInvalid) {
				initRetryPending = true;
				retryInitialization();
				return;
			}
			// Only NONE counts as initialized; every other code leaves the SDK uninitialized.
			sdkInitialized = (result == ErrorCode.NONE);
			Logger.info(logTag, "Is SDK Initialized: " + sdkInitialized);

			if (sdkInitialized) {
				VpnBase.registerAppInfo();
				// A stored value of 1, 2 or 3 picks a carrier override; any other value clears it.
				// The same raw number is then sent as CurrentSimulation.
				if (prefs.getInt(
						PrefKey.SIMULATE_NETWORK_NAME, true) == 1) {
					OperatorUtils.setCarrierOverride(OperatorUtils.CarrierType.ATT);
				} else if (prefs.getInt(PrefKey.SIMULATE_NETWORK_NAME, true) == 2) {
					OperatorUtils.setCarrierOverride(OperatorUtils.CarrierType.ORANGE);
				} else if (prefs.getInt(
						PrefKey.SIMULATE_NETWORK_NAME, true) == 3) {
					OperatorUtils.setCarrierOverride(OperatorUtils.CarrierType.TMOBILE);
				} else {
					OperatorUtils.setCarrierOverride(OperatorUtils.CarrierType.NONE);
				}
				setSimulatedNetwork(
						prefs.getInt(PrefKey.SIMULATE_NETWORK_NAME, true));
				Session.registerHandler(FreewaySDKManager.this);
				boolean isForceEligible = prefs.getBooleanValue(
						PrefKey.IS_APP_FORCE_ELIGIBLE, true);
				Logger.info(logTag, "isForceEligible: " + isForceEligible);
				if ((sdkInitialized) && (isForceEligible)) {
					setForceEligible(true);
				}
				// Reads the current eligibility once, so an SDK that is already eligible gets a
				// start request at once, as onEligibility would do.
				com.meltario.freewaysdk.android.SponsorshipStatus es = Session.getEligibility();
				if (es == com.meltario.freewaysdk.android.SponsorshipStatus.ELIGIBLE_FOR_SPONSORSHIP) {
					FreewaySDKManager.this.sponsorshipStatus = SponsorshipStatus.ELIGIBLE;
					Enum<?> status = Session.requestStartSponsorship();
					Logger.info(logTag,
							"error code from startSponsoredSession inside after initialization "
									+ status.toString());
				}
			}

			// Runs on both success and failure. On failure, the cached operator is also cleared,
			// so the next initializeSdk finds no match and resets eligibility.
			updateEligibilityState();
			notifyStatusListener();
			if (!sdkInitialized) {
				Logger.info(logTag,
						"afterInitialization=> calling resetOperatorInfo because sdk in not initialized");
				resetOperatorInfo();
			}
			// The caller learns the result only after all of the state above has been updated.
			if (callback != null) {
				callback.onResult(result);
			}
		}

		@Override
		public void onFutureSet(Future<?> future) {
			if (callback != null) {
				callback.onFutureSet(future);
			}
		}
	}
}
