/*
 * Reapplies the app locale each time this receiver fires and, for a genuine locale-change
 * broadcast with a stored auth token, also refreshes denominations, the analytics profile and
 * metadata. In device-locale mode the device language and tag are first copied into preferences,
 * so setAppLocale picks them up; otherwise the stored choice is reapplied unchanged.
 */
package com.meltario.freeway.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import app.binding.Injector;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.DenominationManager;
import com.meltario.freeway.android.MetaDataManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.ProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceLocaleChangedReceiver extends BroadcastReceiver {
	
	/**
	 * Pushes the stored user id as "Identity" and the active locale as "Prefered Language"; the
	 * keys are literal strings.
	 */
	private void sendProfile(PreferenceHelper preferenceHelper) {
		MetricsTracker baseMetricsTracker = Injector.get(MetricsTracker.class);
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("Identity", preferenceHelper.getStringValue(
				PrefKey.APP_USER_ID, true));
		map.put("Prefered Language", AppUtils.getActiveLocale());
		baseMetricsTracker.pushProfileData(map);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		AppUtils.showToast("Current locale in Standard Format: "
				+ AppUtils.getLocaleTag(), Toast.LENGTH_SHORT, true);
		PreferenceHelper preferenceHelper = Injector
				.get(PreferenceHelper.class);
		boolean isDeviceLocaleActive = preferenceHelper.getBooleanValue(
				PrefKey.IS_DEVICE_LOCALE_ACTIVE, true);
		// Only in device-locale mode are the stored locale values overwritten; otherwise they stay
		// as they were.
		if (isDeviceLocaleActive) {
			preferenceHelper.storeString(
					PrefKey.CURRENT_ACTIVE_LOCALE,
					Locale.getDefault().getLanguage(), true);
			preferenceHelper.storeString(
					PrefKey.CURRENT_ACTIVE_LOCALE_IN_STANDARD_FORMAT,
					AppUtils.getLocaleTag(), true);
		}
		String languageCode = preferenceHelper.getStringValue(
				PrefKey.CURRENT_ACTIVE_LOCALE, true);
		String countryCode = AppUtils.getCountryFromLocale(preferenceHelper);
		AppUtils.setAppLocale(languageCode, countryCode, context);
		// Locale setting above runs for any action; the refresh below needs ACTION_LOCALE_CHANGED
		// and a non-empty token.
		if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
			
			String authToken = preferenceHelper.getStringValue(PrefKey.APP_AUTH_TOKEN, true); 
			if(TextUtils.isEmpty(authToken)){
				return;
			}
			
			Injector.get(DenominationManager.class).checkNonSponsoredAndRefresh(false);
			sendProfile(preferenceHelper);
			MetaDataManager metaDataManager = Injector
					.get(MetaDataManager.class);
			// Enabling comes before setMetaData, which gets a null listener, so that call runs
			// with no progress callback.
			metaDataManager.setEnabled(true);
			metaDataManager.setMetaData((ProgressListener) null);
		}

	}

}
