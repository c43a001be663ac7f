/*
 * Polls the status of a pending topup. startPolling schedules repeating messages through
 * SchedulerManager to a handler whose TopupStatusHandler callback either requests the stored
 * pending topup's status or stops polling. Each request goes through WebApiClient with a
 * TopupStatusResponseHandler bound to the UI handler. initialize must run before startPolling,
 * since scheduler and preferences are assigned there.
 */
package com.meltario.freeway.android;

import android.os.Handler;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler;

import com.meltario.freeway.android.endpoints.WebApiClient;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TopUpStatusManager implements Injector.Component {

	protected static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "TopUpStatusManager");

	public TopUpStatusManager() {
	}

	/** Worker handler. */
	private Handler handler = new Handler(new TopupStatusHandler(this));
	private final Handler uiHandler = new Handler();

	PreferenceHelper preferences;
	
	private ScheduledFuture<?> pollTask;
	CatalogManager apiService;
	private boolean polling;
	private SchedulerManager scheduler;

		/** Start topup polling. */
		public void startPolling() {
			// Interval in seconds: 30 on staging and 1800 otherwise. The first message is sent
			// with no initial delay.
			final long delay = EnvironmentManager.isStaging()? 30L :  30L * 60; // 30 minutes in production
			// Cancelling any earlier task first keeps at most one repeating schedule alive when
			// startPolling is called twice.
			if (null != pollTask) pollTask.cancel(true);
			pollTask = scheduler.scheduleRepeating(handler, 0, (int)delay, TimeUnit.SECONDS);
			if (null != pollTask) polling = true;	
		}

		/** Stop polling. */
		public void stopPolling() {
			if (null != pollTask) {
				polling=false;
				pollTask.cancel(true);
			}
		}
		
		
	@Override
	public void initialize() {
		apiService = Injector.get(CatalogManager.class);
		preferences  = Injector.get(PreferenceHelper.class);
		scheduler= Injector.get(SchedulerManager.class);

	}
	
	
	public boolean isPolling() {
		return polling;
	}

	public enum TopupStatus {
		PENDING, COMPLETED, ERROR
	}

	/**
	 * Attempts to do a lookup on the topup ID requested
	 * 
	 * @param topupId
	 *            the ID to look for
	 */
	public void requestTopupStatus(int topupId) {
		Logger.info(TAG, "Topup Id requestTopupStatus"+topupId);
		try {
			ResponseHandler responseHandler = new TopupStatusResponseHandler(this, uiHandler, null == BaseFreewayApplication2.currentActivity ? null : BaseFreewayApplication2.currentActivity.dialogManager, BaseFreewayApplication2.currentActivity, true, topupId);
			// A new RequestConfig is built for each status request.
			WebApiClient.getTopupStatus(responseHandler, String.valueOf(topupId), new WebApiClient.RequestConfig(preferences, true, false),true);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

   

}
