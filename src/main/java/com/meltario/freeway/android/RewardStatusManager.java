/*
 * Polls reward status for active campaigns. startPolling schedules repeating ticks to pollHandler,
 * whose RewardStatusCallback calls fetchRewardStatus or stopPolling. fetchRewardStatus sends the
 * request with a RewardStatusRequest that applies the response. The polling flag and pollFuture
 * are shared with that callback, and initialize must run before startPolling because it fetches
 * scheduler.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import app.binding.Injector;
import app.core.util.LogFormatter;
import com.meltario.freeway.android.endpoints.WebApiClient;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RewardStatusManager implements Injector.Component {

	protected static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "RewardStatusManager");

	private boolean polling;
	private ScheduledFuture<?> pollFuture;
	CatalogManager catalogApi;
	PreferenceHelper preferences;
	private Handler pollHandler = new Handler(new RewardStatusCallback(this));
	private final Handler handler = new Handler();
	private SchedulerManager scheduler;
	public void startPolling() {
		// Every 1800 s, or 30 s on staging, with the first tick at delay 0. A running poll is
		// cancelled first, and polling turns true only when the scheduler returns a future.
		long pollSeconds = 1800;
		if (EnvironmentManager.isStaging()) {
			pollSeconds = 30;
		}
		if (this.pollFuture != null) {
			this.pollFuture.cancel(true);
		}
		this.pollFuture = this.scheduler.scheduleRepeating(this.pollHandler, 0, (int) pollSeconds, TimeUnit.SECONDS);
		if (this.pollFuture != null) {
			this.polling = true;
		}
	}
	public void stopPolling() {
		if (this.pollFuture != null) {
			this.polling = false;
			this.pollFuture.cancel(true);
		}
	}
	@Override
	public void initialize() {
		this.catalogApi = Injector.get(CatalogManager.class);
		this.preferences = Injector.get(PreferenceHelper.class);
		this.scheduler = Injector.get(SchedulerManager.class);
	}


	public boolean isPolling() {
		return this.polling;
	}

	public void fetchRewardStatus(String campaignIds) {
		try {
			Handler h = this.handler;
			// With no current activity, both the dialog helper and the activity passed on are
			// null.
			Activity activity = BaseFreewayApplication2.currentActivity;
			DialogHelper dialogHelper = null;
			if (activity != null) {
				dialogHelper = BaseFreewayApplication2.currentActivity.dialogManager;
			}
			WebApiClient.getRewardStatus(new RewardStatusRequest(this, h, dialogHelper, BaseFreewayApplication2.currentActivity, true), campaignIds, new WebApiClient.RequestConfig(this.preferences, true, false), true);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
