/*
 * Does the work for one package broadcast off the main thread, calling back into the
 * AppUpdateBroadcastReceiver that created it, and does nothing without a stored auth token. An
 * added package goes through updatePackageState(false), restarts the catalog refresh timer and
 * sets FreewayManageTimerService.packageInstalled when it appears in the uid map, then reaches
 * handlePackageInstalled and AppInstallDialogHandler. A removed package that is really gone is
 * cleared and reported; its reward is removed in either case.
 */
package com.meltario.freeway.receiver;

import android.content.Intent;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.Logger;

import com.meltario.freeway.android.AppInstallDialogHandler;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.RewardTracker;
import com.meltario.freeway.android.endpoints.CatalogData.Content;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

import java.util.HashMap;
import java.util.Map;

class PackageChangeTask implements Runnable{

	final AppUpdateBroadcastReceiver receiver;
	final Intent intent;

	PackageChangeTask(
			final AppUpdateBroadcastReceiver receiver,
			final Intent intent) {

		this.receiver = receiver;
		this.intent = intent;
	}

	@Override
	public void run() {

		String authToken = Injector.get(PreferenceHelper.class)
				.getStringValue(PrefKey.APP_AUTH_TOKEN, true);

		if(TextUtils.isEmpty(authToken)){
			return;
		}

		// Actions are matched ignoring case; actions other than added and removed do nothing.
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
			Logger.info(AppUpdateBroadcastReceiver.TAG, ""
					+ intent.getData().getSchemeSpecificPart());

			receiver.updatePackageState(intent.getData().getSchemeSpecificPart(), false);
			// The uid map is copied into a local map; when it is null the copy stays empty and the
			// loop is skipped.
			Map<Integer, Content> vpnAppList = new HashMap<Integer, Content>();
			if (sdk.common.ui.util.AppUtils.getInfoByUid() != null) {
				vpnAppList.putAll(sdk.common.ui.util.AppUtils.getInfoByUid());
			}
			if(vpnAppList.size()>0){
				for (Map.Entry<Integer, Content> app : vpnAppList.entrySet()) {
					String packageName = app.getValue().getPackageName();
					if(TextUtils.isEmpty(packageName) || packageName.trim().length() <= 0){
						continue;
					}
					// The loop does not break, so each entry naming the package repeats the timer
					// restart and flag set.
					if(packageName.equalsIgnoreCase(intent.getData().getSchemeSpecificPart())){
						final CatalogManager catalogManager = Injector.get(CatalogManager.class);
						catalogManager.restartRefreshTimer();
						FreewayManageTimerService.packageInstalled = true;
					}
				}
			}
			receiver.handlePackageInstalled(intent.getData().getSchemeSpecificPart());
			AppInstallDialogHandler.getInstance().onPackageInstalled(intent.getData().getSchemeSpecificPart());
		} else if (intent.getAction().equalsIgnoreCase(
				Intent.ACTION_PACKAGE_REMOVED)) {			
			// On Android a removal broadcast also arrives when a package is replaced, while it is
			// still installed; then only the log and the reward removal below run.
			if (!AppUtils.isAppInstalled(receiver.context, intent.getData().getSchemeSpecificPart())) {
				receiver.updatePackageState(intent.getData().getSchemeSpecificPart(), true);
				receiver.handlePackageRemoved(intent.getData().getSchemeSpecificPart());
			}else {
				Logger.info(AppUpdateBroadcastReceiver.TAG, intent.getData().getSchemeSpecificPart() + " already installed");
			}
			
			final RewardTracker rewardTracker = Injector.get(RewardTracker.class);
			
			// Reward removal runs whether or not the package is still installed.
			if(rewardTracker != null){
				rewardTracker.removeReward(intent.getData().getSchemeSpecificPart());
			}
		}
	}
}
