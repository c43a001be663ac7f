/*
 * Applies a successful registration response to local state and then reports it to analytics.
 * handleRegistrationResponse is the entry point and calls the private helpers in a fixed order. It
 * saves config, token, customer, profile, top-up and operator fields through PreferenceHelper, and
 * resets per-user state when the user id changes. Some helpers read back APP_USER_ID or
 * PHONE_NUMBER, so they see values written earlier in the same pass or stored before it. The
 * static sendRegisterFailure is the separate path for a failed registration.
 */
package com.meltario.freeway.android.branch;

import android.text.TextUtils;
import android.util.Log;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.DeviceId;
import app.core.util.LogFormatter;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.AppseeManager;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.CountrySupportTracker;
import com.meltario.freeway.android.DataPassNotificationManager;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.UsageSessionTracker;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.billing.OperatorBillingHelper;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freewaysdk.android.OperatorType;
import com.meltario.vpn.api.VpnBase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegistrationResponseHandler {

	/**
	 * Tag for the info log at the end of sendRegisterEvents, built through LogFormatter under the
	 * SPON_LIB module.
	 */
	static final String TAG = LogFormatter.formatMessage(
			LogFormatter.LogModule.SPON_LIB, "RegisterationResponseHandler");

	/**
	 * Runs every registration side effect in one pass. optString and optBoolean mean a missing
	 * field gives an empty string or false instead of an exception.
	 */
	public void handleRegistrationResponse(JSONObject response) {
		PreferenceHelper preferenceHelper = Injector
				.get(PreferenceHelper.class);
		ConfigParamController controller = Injector
				.get(ConfigParamController.class);
		JSONObject config = response.optJSONObject("clientConfig");
		controller.saveConfig(config);
		// validateAppHash receives the controller right after it has been given the new
		// clientConfig.
		AppUtils.validateAppHash(controller, preferenceHelper);
		// optString gives an empty string when userId is absent, which the check further down
		// relies on.
		String userId = response.optString("userId");
		VpnBase.setUserId(userId);
		MetricsTracker.setShouldSendApiEvent(false);
		FreewaySDKManager freewaySDKManager = Injector
				.get(FreewaySDKManager.class);
		// Save message for new registered user bonus
		if (!response.isNull("installBonus")) {
			// isNull is true for both a missing key and a JSON null, so the bonus message is
			// stored only when a value is present.
			preferenceHelper
					.storeString(
							PrefKey.MESSAGE_FOR_NEW_REGISTERED_USER_BONUS,
							response.optString("installBonus"), true);
		}
		// A missing token is stored and passed to VpnBase as an empty string.
		String authToken = response.optString("token");
		preferenceHelper.storeString(PrefKey.APP_AUTH_TOKEN, authToken, true);
		VpnBase.setLocalAddress(authToken);
		// Eligibility
		Injector.get(CountrySupportTracker.class).processEligibility(response,
				true);
		// Offer checks resume only when the SDK is already initialized.
		if (freewaySDKManager.isSdkInitialized())
			freewaySDKManager.resumeCheckForOffers();
		AppUtils.configureApiTimeouts();
		AppseeManager.getInstance().applyOptStatus();
		// With an empty userId, the account switch and session user id are skipped, so APP_USER_ID
		// keeps its previous value for the helpers that read it later.
		if (!TextUtils.isEmpty(userId)) {
			boolean isTestUser = response.optBoolean("isTestUser");
			updateUserAccount(preferenceHelper, userId, isTestUser);
			AppseeManager.getInstance().setUserId(isTestUser, userId);
		}

		AppUtils.initializeAppsFlyer();
		// Re-Config App
		AppUtils.resetAppConfig(preferenceHelper);

		String customerId = response.optString("customerId");
		// isNull is checked as well because optString turns a JSON null into the text "null",
		// which is not empty. For example, a userId of u1 with a null customerId stores u1 as
		// APP_CUSTOMER_ID.
		if (!response.isNull("customerId")
				&& !TextUtils.isEmpty(customerId))
			preferenceHelper.storeString(PrefKey.APP_CUSTOMER_ID, customerId,
					true);
		else
			preferenceHelper.storeString(PrefKey.APP_CUSTOMER_ID,
					response.optString("userId"), true);
		preferenceHelper.setBoolean(PrefKey.IS_TEST_USER,
				response.optBoolean("isTestUser"), true);
		// These fields use a null default, so a missing key stores null rather than an empty
		// string.
		preferenceHelper.storeString(PrefKey.USER_PROFILE,
				response.optString("profile", null), true);
		// Save isSubscription Suported Flag
		preferenceHelper.setBoolean(PrefKey.IS_SUBSCRIPTION_SUPPORTED,
				response.optBoolean("isSubscriptionSupported"), true);
		// The user's top-up limits, currency and data rate (price per MB), read by the top-up
		// screen before it fetches any denominations.
		preferenceHelper.storeString(PrefKey.MIN_TOPUP, response.optString("minTopup", null), true);
		preferenceHelper.storeString(PrefKey.MAX_TOPUP, response.optString("maxTopup", null), true);
		preferenceHelper.storeString(PrefKey.CURRENCY, response.optString("currency", null), true);
		preferenceHelper.storeString(PrefKey.DATA_RATE, response.optString("dataRate", null), true);

		handleProxyConfig(response, freewaySDKManager, preferenceHelper);
		// Persist operator codes
		storeOperatorCodes(response, preferenceHelper);
		// Runs after updateUserAccount, so the availability check uses the newly stored
		// APP_USER_ID when the response carried a userId.
		uploadUserProfile(response, preferenceHelper);

		// isNewUser is false when absent, which skips the profile push.
		sendUserIdentityEvent(response.optBoolean("isNewUser"),
				preferenceHelper);

		sendRegisterEvents(response.optBoolean("isNewUser"),
				preferenceHelper);
		refreshAppState();
		// For brands that need a phone number, registration is done only once
		// a phone number is stored; otherwise registration is always done
		if (BrandConfig.isMyData()) {
			preferenceHelper
					.setBoolean(
							PrefKey.IS_REGISTRATION_DONE,
							preferenceHelper.getStringValue(
									PrefKey.PHONE_NUMBER, true) != null,
							true);
		} else {
			preferenceHelper.setBoolean(PrefKey.IS_REGISTRATION_DONE, true,
					true);
		}
	}

	/**
	 * When a BranchCreditManager is bound, asks it to check availability for the stored
	 * APP_USER_ID. The BranchRegistrationListener gets this handler, the response, the preferences
	 * and the manager to act on the result. With no manager, nothing happens.
	 */
	private void uploadUserProfile(JSONObject response,
			final PreferenceHelper preferenceHelper) {
		BranchCreditManager manager = Injector.get(BranchCreditManager.class);
		if (manager != null) {
			manager.checkAvailability(
					preferenceHelper
							.getStringValue(PrefKey.APP_USER_ID, true),
					new BranchRegistrationListener(this, response,
							preferenceHelper, manager));
		}
	}

	/**
	 * Pushes a profile only for new users. Identity comes from APP_USER_ID. With a federated API,
	 * UserGUID is added when non-empty and Phone is a fixed string. Otherwise the full phone
	 * number is added only when non-empty.
	 */
	private void sendUserIdentityEvent(boolean isNewUser,
			PreferenceHelper preferenceHelper) {
		if (isNewUser) {
			MetricsTracker tracker = Injector.get(MetricsTracker.class);
			Map<String, Object> profileMap = new HashMap<>();
			profileMap.put("Identity",
					preferenceHelper.getStringValue(PrefKey.APP_USER_ID, true));
			if (ApiEndpoints.hasFederatedApi()) {
				String userGuid = preferenceHelper.getStringValue(PrefKey.USER_GUID, true);
				if (!TextUtils.isEmpty(userGuid))
					profileMap.put("UserGUID", userGuid);
				profileMap.put("Phone", "XXXXXXXXXX");
			} else {
				String phone = AppUtils.getFullPhoneNumber(preferenceHelper);
				if (!TextUtils.isEmpty(phone))
					profileMap.put("Phone", phone);
			}
			profileMap.put("DeviceInfo", AppUtils.getDeviceInfoString());
			profileMap.put("Prefered Language", AppUtils.getActiveLocale());
			profileMap.put(EventField.isTestUser.toString(),
					AppUtils.isTestUser(preferenceHelper));
			tracker.pushProfileData(profileMap);
		}
	}

	/**
	 * Compares the incoming id with the stored APP_USER_ID while ignoring case. For example,
	 * stored AB12 and incoming ab12 count as the same user, so nothing is reset. With no stored
	 * id, equalsIgnoreCase(null) is false, so a first registration also counts as a different
	 * user. The Appsee session restart runs only when a previous id existed. The new id is stored
	 * in every case.
	 */
	private void updateUserAccount(PreferenceHelper preferenceHelper,
			String userId, boolean isTestUser) {
		String currAppUserId = preferenceHelper.getStringValue(
				PrefKey.APP_USER_ID, true);
		boolean isDifferentUser = !userId.equalsIgnoreCase(currAppUserId);
		// SHOW_INTRO tracks whether the user changed, except for the MyData brand, where it is
		// left as it was.
		if (!BrandConfig.isMyData())
			preferenceHelper.setBoolean(PrefKey.SHOW_INTRO, isDifferentUser,
					true);
		if (isDifferentUser) {
			resetUserState(preferenceHelper);
			if (!TextUtils.isEmpty(currAppUserId)) {
				AppseeManager.getInstance().stopPreviousSession(false, true);
				AppseeManager.getInstance().setUserId(isTestUser, userId);
				AppseeManager.getInstance().startNewSession();
			}
		}

		preferenceHelper.storeString(PrefKey.APP_USER_ID, userId, true);
	}

	/**
	 * Clears the balance, in-process earned bytes, reward and offer id lists, the pause timestamp
	 * and expiring campaign ids so nothing carries over to a new user.
	 */
	private void resetUserState(PreferenceHelper preferenceHelper) {
		preferenceHelper.setInt(PrefKey.BALANCE, 0, true);
		preferenceHelper.setInt(PrefKey.EARNED_BYTES_UPLOAD_IN_PROCCESS, 0,
				true);
		preferenceHelper.setBoolean(
				PrefKey.BRANCH_REGISTER_EVENT_SENT, false, true);
		preferenceHelper.storeString(PrefKey.EXTERNAL_REWARD_IDS, null, true);
		preferenceHelper.storeString(PrefKey.EXTERNAL_SPONSORED_OFFER_IDS,
				null, true);
		preferenceHelper.setLong(
				PrefKey.LAST_HIT_TIME_FOR_PAUSE_SUBSCRIPTION, 0L, true);
		OperatorType operatorType = AppUtils
				.getOperatorTypeFromPrefix(preferenceHelper.getStringValue(
						PrefKey.PHONE_NUMBER, true));
		// The force-eligible sponsored flag follows the operator type of the stored phone prefix.
		// If the prefix maps to no type, the flag defaults to true.
		if (operatorType != null) {
			preferenceHelper.setBoolean(
					PrefKey.IS_TYPE_SPONSORED_FOR_FORCE_ELIGIBLE,
					operatorType == OperatorType.SPONSORED, true);
		} else {
			preferenceHelper.setBoolean(
					PrefKey.IS_TYPE_SPONSORED_FOR_FORCE_ELIGIBLE, true, true);
		}
		preferenceHelper.storeString(PrefKey.EXPIRED_SOON_CAMPAIGN_IDS, null,
				true);
		preferenceHelper.setInt(PrefKey.OPERATOR_ID_FOR_FORCE_ELIGIBLE, 3006,
				true);

		DataPassNotificationManager.getInstance().resetNotificationState();

		// Pending subscription ids and the operator billing state are reset only for the
		// Mobifonego and MyData brands.
		if (BrandConfig.isMobifonego() || BrandConfig.isMyData()) {
			preferenceHelper.storeString(
					PrefKey.PENDING_SUBSCRIPTION_MCP_IDS, null, true);
			OperatorBillingHelper helper = Injector
					.get(OperatorBillingHelper.class);
			helper.reset();
		}

	}

	/**
	 * A value of -1 marks an absent or non-numeric code. For example, an operatorId object holding
	 * only att 5 sets ATT_OPERATOR_CODE to 5 and leaves VERIZON_OPERATOR_CODE as it was.
	 */
	private void storeOperatorCodes(JSONObject response,
			PreferenceHelper preferenceHelper) {
		JSONObject operatorCodes = response.optJSONObject("operatorId");
		if (operatorCodes != null) {
			int attCode = operatorCodes.optInt("att", -1);
			int verizonCode = operatorCodes.optInt("verizon", -1);
			if (attCode != -1)
				preferenceHelper.setInt(PrefKey.ATT_OPERATOR_CODE, attCode,
						true);
			if (verizonCode != -1)
				preferenceHelper.setInt(PrefKey.VERIZON_OPERATOR_CODE,
						verizonCode, true);
		}
	}

	private void handleProxyConfig(JSONObject response,
			FreewaySDKManager freewaySDKManager,
			PreferenceHelper preferenceHelper) {
		// Proxy endpoints are registered only when proxy is a JSON object. A null or non-object
		// value skips registration.
		if (response.has("proxy")
				&& response.optJSONObject("proxy") != null) {
			AppUtils.registerProxyEndpoints(preferenceHelper);
		}
	}

	/**
	 * Builds three maps. registerParams holds the advertising id, device id and root flag. params
	 * adds test-user, referrer, parallel-space, new-user and device id fields on top of it. A
	 * third map is parsed from the referrer. A null advertising id or empty device id becomes an
	 * empty string.
	 */
	private void sendRegisterEvents(boolean isNewUser,
			PreferenceHelper preferenceHelper) {
		String adId = AppUtils.getAdvertisingIdCache();
		String secretDeviceID = AppUtils.getDeviceId(AppContext
				.getContext());
		String referrer = preferenceHelper.getStringValue(
				PrefKey.FREEWAY_INSTALLED_REFFEREL, true);
		String operatorName = NetworkUtils
				.getNetworkOperatorName2(AppContext.getContext());
		String mccMncArr[] = NetworkUtils
				.getSimOperatorParts(AppContext.getContext());

		MetricsTracker tracker = Injector.get(MetricsTracker.class);
		Map<String, Object> params = new HashMap<>();
		Map<String, Object> registerParams = new HashMap<>();
		registerParams.put(EventField.advertiserId.toString(),
				(adId == null ? "" : adId));
		registerParams.put(EventField.imei.toString(),
				(TextUtils.isEmpty(secretDeviceID) ? "" : secretDeviceID));
		registerParams.put(EventField.isRootDevice.toString(),
				AppUtils.isPermissionGranted());
		params.put(EventField.isTestUser.toString(),
				AppUtils.isTestUser(preferenceHelper));
		params.put(EventField.referer.toString(), referrer);
		params.put(EventField.isRunningInParallelSpace.toString(),
				AppUtils.isRunningInParallelSpace());
		params.put(EventField.isNewUser.toString(), isNewUser);
		// secretDeviceId is added only when a context exists. An IOException just leaves the field
		// out after printing the trace.
		if (AppContext.getContext() != null) {
			try {
				params.put(EventField.secretDeviceId.toString(),
						DeviceId.getDeviceId(AppContext.getContext()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Merged after the other puts, so registerParams values win on any shared key.
		params.putAll(registerParams);
		// The referrer is parsed into a separate map that gains test-user and new-user flags but
		// none of the device identifiers.
		Map<String, Object> cleverTapParams = AppUtils.parseQueryParams(
				EventField.referer.toString(), referrer);
		cleverTapParams.put(EventField.isTestUser.toString(),
				AppUtils.isTestUser(preferenceHelper));
		cleverTapParams.put(EventField.isNewUser.toString(), isNewUser);
		// Send operator name & mcc, mnc info
		if (!TextUtils.isEmpty(operatorName)) {
			params.put(EventField.operatorName.toString(), operatorName);
			cleverTapParams.put(EventField.operatorName.toString(),
					operatorName);
		}
		// The first two entries of the SIM operator parts supply MCC and MNC to both maps.
		if (mccMncArr != null && mccMncArr.length > 0) {
			params.put(EventField.mcc.toString(), mccMncArr[0]);
			params.put(EventField.mnc.toString(), mccMncArr[1]);
			cleverTapParams.put(EventField.mcc.toString(),
					mccMncArr[0]);
			cleverTapParams.put(EventField.mnc.toString(),
					mccMncArr[1]);
		}
		// Dispatch FREEWAY_REGISTER_2 to Freeway and CleverTap
		tracker.trackEvent(EventType.FREEWAY_REGISTER_2, params,
				EventTarget.Freeway);
		tracker.trackEvent(EventType.FREEWAY_REGISTER_2, cleverTapParams,
				EventTarget.CleverTap);
		// Dispatch the extra register event to CleverTap
		tracker.trackEvent(EventType.FREEWAY_REGISTER_2_EXTRA,
				registerParams, EventTarget.CleverTap);
		Log.i(TAG, "VA FRES");
	}

	/**
	 * Static, so callers need no handler instance. Sends the same identifier fields as
	 * registerParams, plus failureReason, to EventTarget.All.
	 */
	public static void sendRegisterFailure(String errorMsg) {
		String adId = AppUtils.getAdvertisingIdCache();
		String secretDeviceID = AppUtils.getDeviceId(AppContext
				.getContext());
		MetricsTracker tracker = Injector.get(MetricsTracker.class);
		Map<String, Object> params = new HashMap<>();
		params.put(EventField.advertiserId.toString(), (adId == null ? ""
				: adId));
		params.put(EventField.imei.toString(),
				(TextUtils.isEmpty(secretDeviceID) ? "" : secretDeviceID));
		params.put(EventField.isRootDevice.toString(),
				AppUtils.isPermissionGranted());
		params.put(EventField.failureReason.toString(), errorMsg);
		tracker.trackEvent(EventType.FREEWAY_REGISTER_FAIL, params,
				EventTarget.All);
	}

	/**
	 * Resumes the UsageSessionTracker once the registration state has been stored.
	 */
	private void refreshAppState() {
		UsageSessionTracker tracker = Injector
				.get(UsageSessionTracker.class);
		tracker.resume();
	}

}
