/*
 * While weather is available and an auth token is stored, requests weather for WeatherManager's
 * cached location. When none is cached, it reschedules through scheduleWeatherUpdates(false).
 * Otherwise it cancels the refresh timer.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import app.core.util.Logger;

class LocationFetchTask implements Runnable {
    final WeatherManager owner;

    LocationFetchTask(WeatherManager manager) {
        owner = manager;
    }

    @Override
    public void run() {
        if (owner.isWeatherAvailable()
                && !TextUtils.isEmpty(owner.preferences.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true))) {
            LocationInfo currentLocation = owner.getCachedWeather();

            if (currentLocation != null) {
                owner.requestWeatherData(currentLocation);
            } else {
                Logger.info(WeatherManager.tag, "not able to fetch location. So scheduling for 5 seconds");
                owner.scheduleWeatherUpdates(false);
            }
        } else {
            // Either failed condition lands here, so a cleared auth token alone cancels the timer.
            owner.cancelRefreshTimer();
        }
    }
}
