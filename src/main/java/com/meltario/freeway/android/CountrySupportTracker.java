/*
 * Tracks whether the user's country is supported, as stored under IS_COUNTRY_SUPPORTED, and polls
 * the server while it is not. requestCountrySupport sends the request with a ClaimRewardCallback,
 * whose success path calls processEligibility and applyCountrySupport. A change in support goes to
 * reschedule, which either cancels polling and restarts the catalog refresh timer or starts a
 * repeating check. isScheduled and scheduledCheck are the shared state that keeps a single check
 * alive. initialize must run before any other call, since it fetches settings, catalogApi and
 * scheduler.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freewaysdk.android.OperatorType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountrySupportTracker implements Injector.Component {

	private Handler handler = new Handler();
	private ScheduledFuture<?> scheduledCheck;
	private boolean isScheduled;
	CatalogManager catalogApi;
	PreferenceHelper settings;
	protected static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "CheckCountrySupportTraker");
	private SchedulerManager scheduler;
	/**
	 * Target of the repeating schedule; each tick is handled by an AuthTokenHandler built on this
	 * tracker.
	 */
	private Handler callbackHandler = new Handler(new AuthTokenHandler(this));

	/**
	 * Posted to the handler rather than called directly, so notifyNoChange runs on the looper of
	 * the thread that created this tracker.
	 */
	final void postRefresh() {
		this.handler.post(new PostRefreshRunnable(this));
	}
	private void scheduleChecks() {

        // Catalog refresh is stopped while the country is unsupported, and onRefreshTick is run
        // before the schedule starts.
        this.catalogApi.stopRefreshTimer();
        this.catalogApi.onRefreshTick(this.handler);
        // Interval in seconds: one day (86400) in production, 30 elsewhere; the first run is at
        // delay 0.
        long interval = EnvironmentManager.isProduction() ? 86400L : 30L;
        // Any earlier check is cancelled first, so two schedules never run side by side.
        if (this.scheduledCheck != null) {
            this.scheduledCheck.cancel(true);
        }
        this.isScheduled = true;
        this.scheduledCheck = this.scheduler.scheduleRepeating(this.callbackHandler, 0, (int) interval, TimeUnit.SECONDS);
    }

	/**
	 * Clears the flag even when nothing was scheduled, so checkIfNeeded and reschedule can start a
	 * new check.
	 */
	public void cancelScheduled() {
		this.isScheduled = false;
		if (this.scheduledCheck != null) {
			this.scheduledCheck.cancel(true);
		}
	}
	@Override
	public void initialize() {
		this.settings = Injector.get(PreferenceHelper.class);
		this.catalogApi = Injector.get(CatalogManager.class);
		this.scheduler = Injector.get(SchedulerManager.class);
	}
	/**
	 * Uses the current activity and its dialogManager when an activity exists, otherwise null for
	 * both; an interrupted request is only printed, not retried.
	 */
	public void requestCountrySupport() {
		try {
			WebApiClient.getCountrySupport(
					new ClaimRewardCallback(this, null, BaseFreewayApplication2.currentActivity == null ? null : BaseFreewayApplication2.currentActivity.dialogManager, BaseFreewayApplication2.currentActivity, true),
					new WebApiClient.RequestConfig(this.settings, true, false), true);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The default true means an unset value never starts polling; polling starts only when support
	 * is stored as false and no check is running.
	 */
	public void checkIfNeeded() {
		boolean isCountrySupported = this.settings.getBooleanValue(PreferenceHelper.PrefKey.IS_COUNTRY_SUPPORTED, true);
		if (!isCountrySupported && !this.isScheduled) {
			scheduleChecks();
		}
	}

	/**
	 * Reads eligibilityLogicType as a list of ints and stores whether it is non-empty; the list's
	 * string form, such as [1, 3], is the value compared and saved.
	 */
	public void processEligibility(JSONObject response, boolean processCriteria) {
		JSONArray types = response.optJSONArray("eligibilityLogicType");
		int count = 0;
		String criteriaList = null;
		if (types != null) {
			count = types.length();
			List<Integer> typeList = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				typeList.add(types.optInt(Integer.valueOf(i)));
			}
			criteriaList = typeList.toString();
		}
		this.settings.setBoolean(PreferenceHelper.PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, count > 0, true);
		// criteriaList is null only when the array is absent; an empty array already gives "[]"
		// from toString.
		if (TextUtils.isEmpty(criteriaList)) {
			criteriaList = "[]";
		}

		// With processCriteria the list and the support flag are always written; a supported
		// country on a NON_SPONSORED operator with no eligibility types also sets
		// WAS_REWARD_ONLY_ENABLED.
		if (processCriteria) {
			this.settings.storeString(PreferenceHelper.PrefKey.ELIGIBILITY_LOGIC_TYPE_ARRAY, criteriaList, true);
			boolean isCountrySupported = response.optBoolean("isCountrySupported", true);
			this.settings.setBoolean(PreferenceHelper.PrefKey.IS_COUNTRY_SUPPORTED, isCountrySupported, true);
			if (this.settings.getBooleanValue(PreferenceHelper.PrefKey.IS_COUNTRY_SUPPORTED, true) && AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name())) {
				boolean isEligibilityAvailable = this.settings.getBooleanValue(PreferenceHelper.PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true);
				if (!isEligibilityAvailable) {
					this.settings.setBoolean(PreferenceHelper.PrefKey.WAS_REWARD_ONLY_ENABLED, true, true);
				}
			}
		} else {
			// Otherwise the list is written only when a saved value exists and differs from it,
			// and such a change ends the SDK session; with no saved value nothing is written.
			String savedCriteria = this.settings.getStringValue(PreferenceHelper.PrefKey.ELIGIBILITY_LOGIC_TYPE_ARRAY, true);
			if (savedCriteria != null && criteriaList != null && !criteriaList.equals(savedCriteria)) {
				this.settings.storeString(PreferenceHelper.PrefKey.ELIGIBILITY_LOGIC_TYPE_ARRAY, criteriaList, true);
				FreewaySDKManager freewaySDKManager = Injector.get(FreewaySDKManager.class);
				freewaySDKManager.endSession();
			}
		}
	}

	/**
	 * A missing isCountrySupported counts as true. Only an actual change is stored and triggers
	 * reschedule(false), so repeated equal responses do nothing.
	 */
	public void applyCountrySupport(JSONObject response) {
		boolean currentValue = this.settings.getBooleanValue(PreferenceHelper.PrefKey.IS_COUNTRY_SUPPORTED, true);
		boolean updatedValue = response.optBoolean("isCountrySupported", true);
		if (currentValue != updatedValue) {
			this.settings.setBoolean(PreferenceHelper.PrefKey.IS_COUNTRY_SUPPORTED, response.optBoolean("isCountrySupported", true), true);
			reschedule(false);
		}
	}

	/**
	 * When supported, polling stops and the catalog refresh resumes; when unsupported, force set
	 * to true reschedules even while a check runs, and scheduleChecks cancels the old one.
	 */
	public void reschedule(boolean force) {
		boolean isCountrySupported = this.settings.getBooleanValue(PreferenceHelper.PrefKey.IS_COUNTRY_SUPPORTED, true);
		if (isCountrySupported) {
			cancelScheduled();
			this.catalogApi.restartRefreshTimer();
		} else if (!this.isScheduled || force) {
			scheduleChecks();
		}
	}

	public void onResponseIgnored(JSONObject response) {
	}
}
