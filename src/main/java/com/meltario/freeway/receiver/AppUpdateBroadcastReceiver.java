/*
 * Reacts to package install and removal broadcasts by handing each intent to a PackageChangeTask
 * on a new thread, which calls back into this receiver's package-visible methods. On install, a
 * matching eligible campaign yields APP_INSTALL events to two targets and a saved install time. On
 * removal, a matching eligible campaign yields APP_DELETED with the install age; otherwise a
 * matching history campaign yields APP_DELETED_POST_COMPLETION. The context and preferences fields
 * are set in onReceive and later read from the worker thread, so onReceive must run before any
 * handler.
 */
package com.meltario.freeway.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.context.AppContext;
import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;

import com.meltario.freeway.android.AbuseTracker;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.AppUtils.HomeTab;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.endpoints.CatalogData.Content;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUpdateBroadcastReceiver extends BroadcastReceiver {

	// Fetched on receipt: an instance can be created before the app has bound its components.
	private PreferenceHelper preferences;
	
	/**
	 * Package-visible so PackageChangeTask logs under the same tag.
	 */
	static final String TAG = LogFormatter.formatMessage(
			LogModule.COMMON_UI, "AppUpdateBroadcastReceiver");

	/**
	 * Holds the context of the latest broadcast; PackageChangeTask reads it for isAppInstalled and
	 * updatePackageState passes it to AbuseTracker.
	 */
	Context context;


	@Override
	public void onReceive(final Context context, final Intent intent) {
		this.context = context;
		this.preferences = Injector.get(PreferenceHelper.class);
		// The task calls getAction() and getData() without checks, so intents lacking either are
		// dropped here; the package name is the scheme-specific part, e.g.
		// "package:com.example.app" gives "com.example.app".
		if (intent == null || this.context == null || TextUtils.isEmpty(intent.getAction()) || intent.getData() == null) {
			return;
		}

		Logger.info(TAG, "OnReceive : " + intent.getAction());
		// Work moves to a new thread so onReceive returns at once.
		startPackageTask(intent);
	}

	/**
	 * Eligible campaigns are searched first, comparing each first content's package with the
	 * removed one ignoring case; the first match sends APP_DELETED and stops. History campaigns
	 * are searched only when nothing matched, so a package in both lists reports only APP_DELETED.
	 */
	final void handlePackageRemoved(String packageName) {
		final CatalogManager catalogManager = Injector.get(CatalogManager.class);
		final MetricsTracker baseMetricsTracker = Injector.get(MetricsTracker.class);
		boolean isCapaignFound = false;
		List<Campaign> eligibleCampaignList = catalogManager.getEligibleCampaigns();
		if (eligibleCampaignList != null && eligibleCampaignList.size() > 0) {
			for (Campaign campaign : eligibleCampaignList) {
				if(TextUtils.isEmpty(campaign.getFirstContent().getPackageName())){
					continue;
				}
				if (campaign.getFirstContent().getPackageName().equalsIgnoreCase(packageName)) {
					isCapaignFound = true;
					
					Map<String, Object> params = new HashMap<>();
					
					// The age is read from the install time that handlePackageInstalled saved;
					// only a positive age clears the stored time, while the age is sent as a
					// string whatever its value, including zero or negative.
					long installDuration = sdk.common.ui.util.AppUtils.getInstallAge(packageName, preferences);
					if (0 < installDuration){
						sdk.common.ui.util.AppUtils.removeInstallTime(packageName, preferences);
					}
					
					params.put(EventField.installDuration.toString(), String.valueOf(installDuration));
					params.put(EventField.packageName.toString(), packageName);
					baseMetricsTracker.trackEvent(EventType.APP_DELETED, params);
					break;
				}
			}
		}
		// Not an eligible campaign: look for it among the completed (history) campaigns
		if (!isCapaignFound) {
			List<Campaign> historyList = catalogManager.getCampaignsFor(HomeTab.HISTORY);
			Content historyContent = null;
			if (historyList != null && historyList.size() > 0) {
				for (Campaign campaign : historyList) {
					historyContent = campaign.getFirstContent();
					// History entries may have no first content, hence the null check; entries
					// with an empty package name are skipped.
					if(historyContent != null ){
						if(TextUtils.isEmpty(historyContent.getPackageName())){
							continue;
						}
						if (historyContent.getPackageName().equalsIgnoreCase(packageName)) {
							Map<String, Object> params = new HashMap<>();
							params.put(EventField.packageName.toString(), packageName);
							params.put(EventField.appId.toString(), String.valueOf(historyContent.getId()));
							params.put(EventField.campaignId.toString(), String.valueOf(campaign.getId()));
							// Carries package, first content id and campaign id to
							// EventTarget.All; the first matching history campaign wins.
							baseMetricsTracker.trackEvent(EventType.APP_DELETED_POST_COMPLETION, params, EventTarget.All);
							break;
						}
					}
				}
			}
		}
	}

	 private void startPackageTask(final Intent intent) {

		final Thread packageTask = new Thread(new PackageChangeTask(this, intent));
		packageTask.start();
	    
	}
   
    
	/**
	 * A false status (package added) runs an AbuseTracker authenticity check with the arguments as
	 * passed; a true status (package removed) drops its cached result. Nothing happens while
	 * AppContext has no context.
	 */
	final void updatePackageState(String packageName, boolean status) {

		if (AppContext.getContext() == null) {
			return;
		}
    	
    	if (!status) {
    		AbuseTracker.getInstance(context).checkPackageAuthentic(packageName, -1, true);
		}else {
			AbuseTracker.getInstance(context).clearCachedResult(packageName);
		}
    }
    
   

	/**
	 * Only the first eligible campaign whose first content names the installed package, ignoring
	 * case, is reported; packages outside eligible campaigns get no event and no saved install
	 * time.
	 */
	void handlePackageInstalled(String packageName) {
		final CatalogManager catalogManager = Injector.get(CatalogManager.class);
		List<Campaign> eligibleCampaignList = catalogManager.getEligibleCampaigns();
		if (eligibleCampaignList != null && eligibleCampaignList.size() > 0) {
			for (Campaign campaign : eligibleCampaignList) {
				if(TextUtils.isEmpty(campaign.getFirstContent().getPackageName())){
					continue;
				}
				if (campaign.getFirstContent().getPackageName().equalsIgnoreCase(
					packageName)) {
					final MetricsTracker baseMetricsTracker = Injector
							.get(MetricsTracker.class);
					Map<String, Object> params = new HashMap<>();
					Map<String, Object> ctParams = new HashMap<>();
					params.put(EventField.campaignId.toString(), String.valueOf(campaign.getId()));
					params.put(EventField.appId.toString(), String.valueOf(campaign.getFirstContentId()));
					params.put(EventField.packageName.toString(), packageName);
					// Only the CleverTap event carries the package name
					ctParams.putAll(params);
					// The copy into ctParams has to happen before this removal, or neither map
					// would carry the package name.
					params.remove(EventField.packageName.toString());
					baseMetricsTracker.trackEvent(EventType.APP_INSTALL, params, EventTarget.Freeway);
					baseMetricsTracker.trackEvent(EventType.APP_INSTALL, ctParams, EventTarget.CleverTap);
					
					// Saves the system's first install time; handlePackageRemoved later reads it
					// as the install age and clears it.
					sdk.common.ui.util.AppUtils.saveInstallTime(packageName, preferences, AppUtils.getFirstInstallTime(packageName));
						
					break;
				}
			}
		}
	}
}
