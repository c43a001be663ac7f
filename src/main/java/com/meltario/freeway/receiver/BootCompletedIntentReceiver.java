/*
 * Restarts FreewayManageTimerService after device boot, but only when an auth token is stored and
 * the VPN service is not already running.
 */
package com.meltario.freeway.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

public class BootCompletedIntentReceiver extends BroadcastReceiver{
	private static final String TAG = LogFormatter.formatMessage(LogModule.COMMON_UI, "BootCompletedIntentReceiver");
	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceHelper preferences = Injector.get(PreferenceHelper.class);
		// Any other action is ignored, though the preference lookup above has already run.
		if(!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			return;
		}
		Logger.error(TAG, "Boot Completed Intent Receiver");
		// Both conditions must hold: an empty token or a running VPN service leaves the timer
		// service unstarted.
		if(!TextUtils.isEmpty(preferences.getStringValue(PrefKey.APP_AUTH_TOKEN, true)) 
				&& !sdk.common.ui.util.AppUtils.isVpnServiceRunning(context)){			
			AppUtils.startServiceCompat(context, FreewayManageTimerService.class);
		}
	}
}
