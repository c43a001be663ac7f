package com.meltario.freeway.android;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.binding.Injector;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.TopupManager;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.amounts.AmountFilter;
import com.meltario.freewaysdk.android.OperatorType;

import java.util.List;

/**
 * Handles retrieval of topup denominations, allowing to browse between operator
 * and corresponding denomination amounts.
 *
 */
public class DenominationManager implements Injector.Component {
	PreferenceHelper preferences;
	private Handler handler;
	ResultListener listener;
	/** Request config for api calls. */
	protected WebApiClient.RequestConfig requestConfig;
	/** Manages and retrieves data about available topup denominations. */
	TopupManager operatorRegistry;
	/**
	 * Refresh window in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private final long refreshIntervalHours = 24;

	String activeLocale = null;

	public DenominationManager() {
	}

	/**
	 * Determine if we should update the topup denominations locally
	 * @return
	 */
	private boolean shouldRefreshDenominations() {

		// A stored time of 0 means first run: stamp now and refresh. Inside the window, skip only
		// when activeLocale is non-empty and equals the stored locale. After the window, always
		// refresh.
		boolean shouldUpdate = true;
		// Get last time denominations were synchronized with server
		long lastTime = preferences.getLong(PrefKey.LAST_REFRESHED_TIME_FOR_TOPUP_DENOMINATION, true);
		final long currentTime = System.currentTimeMillis();
		// check if we have the denominations downloaded localised based on the current locale
		if(lastTime == 0){
			preferences.setLong(PrefKey.LAST_REFRESHED_TIME_FOR_TOPUP_DENOMINATION, currentTime, true);
		}else if(currentTime < lastTime+ (refreshIntervalHours * 60 * 60 * 1000)){
			// look for locale change
			if(!TextUtils.isEmpty(activeLocale) && TextUtils.equals(activeLocale, preferences.getStringValue(PrefKey.CURRENT_ACTIVE_LOCALE, true))){
				shouldUpdate = false;
			}
		}

		return shouldUpdate;
	}

	/**
	 * Stores the current time as the last time that we refreshed the denominations
	 */
	final void markDenominationsRefreshed() {
		// Restarts the 24-hour window from the current time.
		preferences.setLong(PrefKey.LAST_REFRESHED_TIME_FOR_TOPUP_DENOMINATION, System.currentTimeMillis(), true);
	}

	/**
	 * Fetches the topup denominations, and notifies the configured listener of the result.
	 */
	final void fetchDenominations() {
		// With no current activity, no dialog manager is passed. An interrupted request is only
		// printed and does not notify the listener.
		ConfigResponseHandler responseHandler = new ConfigResponseHandler(this, handler, 
				null == BaseFreewayApplication2.currentActivity ? null : BaseFreewayApplication2.currentActivity.dialogManager, BaseFreewayApplication2.currentActivity, true);
		try {
			WebApiClient.getTopupDenominations(responseHandler, null, requestConfig,true);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears whatever listener is set, regardless of the argument.
	 */
	public void clearListener(ResultListener listener) {
		// Clear data
		this.listener = null;
	}

	@Override
	public void initialize() {
		preferences  = Injector.get(PreferenceHelper.class);
		// The main-looper handler puts notifications and toasts on the UI thread, even when posted
		// from the background fetch thread.
		handler = new Handler(Looper.getMainLooper());
		requestConfig = new WebApiClient.RequestConfig(preferences,true, false);
		operatorRegistry = TopupManager.getInstance();
	}

	public List<TopupManager.Operator> getDenominations() {
		return operatorRegistry.getOperators();
	}

	/**
	 * Notify the configured listener of a topup data refresh.
	 */
	final void notifyRefresh(final boolean success) {
		handler.post(new ListenerNotifier(this, success));
	}

	/**
	 * Display toast to the user
	 * @param message
	 */
	final void postMessage(final String message) {
		handler.post(new ShowMessageTask(this, message));
	}

	/**
	 * Only non-sponsored operators fetch. Returns true only when non-sponsored and no operator
	 * data was loaded at call time. The fetch runs on a new thread.
	 */
	public boolean checkNonSponsoredAndRefresh(boolean forceRefresh) {
		final boolean hasOperator = operatorRegistry.isLoaded();
		final boolean isNonSponsored = AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name());
		if(isNonSponsored) {
			if (shouldRefreshDenominations() || forceRefresh || !hasOperator) {
				Thread bgThread  = new BackgroundRunThread(this);
				bgThread.start();
				}
		}
		return isNonSponsored && !hasOperator;
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public String lookupValue(String s, double amount) {
		return operatorRegistry.findTopupKey(s, amount);
	}

	public List<AmountFilter.AmountEntry> lookupDenominations(String service) {
		return operatorRegistry.getDenominations(service);
	}
}
