/*
 * Holds one process-wide weather state. It decides whether weather may be shown for the current
 * brand and settings, runs a repeating LocationFetchTask on a single-thread executor, and turns
 * forecast JSON into DayForecast entries plus LocationInfo fields. Location callbacks start the
 * task on the first fix and reschedule it after a move of at least 10,000 meters.
 * parseWeatherForecast rewrites the shared forecasts list and weatherInfo in place, so
 * getForecasts and getWeatherInfo return the latest parse. scheduleWeatherUpdates cancels the
 * current task before it schedules another.
 */
package com.meltario.freeway.android;

import android.location.Location;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.ui.res.R;

import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.DateFormats;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.endpoints.WebApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManager implements FeaturedImageUrlResolver.ImageUrlCallback, LocationClient.LocationListener2 {

    static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, WeatherManager.class.getSimpleName());

    /**
     * This class represents forecast of a day
     */
    public static class DayForecast {
        public int tempF;
        public int tempC;
        public String description;
        public int weekdayNumber;
        public String dayName;
        public int dayOfMonth;
        public String shortDayName;
        public String iconCode;
        public long timestamp;

        /**
         * The unit setting is read on every call, so both fields must be filled;
         * parseWeatherForecast sets them from the same forecast entry.
         */
        public int getTemperature() {
            if (AppUtils.isTemperatureInCelsius()) {
                return tempC;
            }

            return tempF;
        }
    }

    /**
     * Built eagerly when the class loads, so the constructor's Injector lookups happen then, and
     * getInstance returns this same object every time.
     */
    private static WeatherManager weatherTracker = new WeatherManager();
    /**
     * Used in onLocationUpdate as a distance in meters, not a time: a move of 10,000 meters or
     * more triggers a reschedule.
     */
    private final long updateInterval = 10000L;
    private List<DayForecast> forecasts = new ArrayList<>();
    private LocationInfo weatherInfo = new LocationInfo();
    private LocationClient locationTracker;

    PreferenceHelper preferences;

    CatalogManager catalogManager;
    boolean fetchInProgress;
    /**
     * 3600 seconds. It is the repeat period and also the first delay when scheduleWeatherUpdates
     * is called with false.
     */
    private int updateIntervalSeconds = 60*60; //frequency of weather update in seconds
    private int maxRetries = 5;
    private ScheduledFuture refreshFuture;
    private ScheduledThreadPoolExecutor scheduler;
    private ConfigParamController configController;
    private String cachedCityName = null;
    private Location lastLocation;
    private String country = null;
    /**
     * Created only for the Roamfree brand; when it is null, updateLocationInfo skips the image
     * fetch.
     */
    private FeaturedImageUrlResolver weatherReporter;

    private WeatherManager() {
        scheduler = new ScheduledThreadPoolExecutor(1);
        locationTracker = Injector.get(LocationClient.class);
        preferences = Injector.get(PreferenceHelper.class);
        catalogManager = Injector.get(CatalogManager.class);
        configController = Injector.get(ConfigParamController.class);
        if (BrandConfig.isRoamfree()) {
            weatherReporter = new FeaturedImageUrlResolver();
            weatherReporter.setListener(this);
        }
    }

    /**
     * Parses the text in DATE_TIME_SECONDS format, then reads the day of month in the time zone
     * that Calendar.getInstance uses by default.
     */
    private int getDayOfMonth(String dateTime) {
        long milis = DateTimeUtils.parseTimeToMillis(dateTime, DateFormats.DATE_TIME_SECONDS, true);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milis);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static WeatherManager getInstance() {
        return weatherTracker;
    }

    /**
     * postalCode wins over city. For example, postalCode "" and city "Lyon" gives "Lyon", and null
     * is returned only when both are empty.
     */
    private String getDisplayName() {
        if (!TextUtils.isEmpty(weatherInfo.postalCode)) {
            return weatherInfo.postalCode;
        }

        if (!TextUtils.isEmpty(weatherInfo.city)) {
            return weatherInfo.city;
        }

        return null;
    }

    @Override
    public void onLocationConnected() {
        // Passes the last known location on as an ordinary update; a null value is ignored by
        // onLocationUpdate.
        onLocationUpdate(locationTracker.getLastLocation());
    }

    public LocationInfo getCachedWeather() {
        return AppUtils.getLocationInfo(preferences, locationTracker);
    }

    public String getCountry() {
        return country;
    }

    /**
     * The cached info is used only when it exists and has a country; otherwise the in-memory
     * weatherInfo from the last parse is returned.
     */
    public LocationInfo getWeatherInfo() {
        LocationInfo cachedWeather = getCachedWeather();
        if (cachedWeather == null || cachedWeather.country == null) {
            return this.weatherInfo;
        }
        return cachedWeather;
    }

    /**
     * Returns the live list, not a copy, so a later parse clears and refills what the caller
     * holds.
     */
    public List<DayForecast> getForecasts() {
        return forecasts;
    }

    public boolean isTestPhoneNumber() {
        // True when the stored number begins with either of the two prefixes; the two methods
        // below each test one prefix alone.
        String phoneNumber = preferences.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true);
        return !TextUtils.isEmpty(phoneNumber) && (phoneNumber.startsWith("11111182") || phoneNumber.startsWith("11111183"));
    }

    public boolean isTestPhoneNumber183() {
        String phoneNumber = preferences.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true);
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("11111183");
    }

    public boolean isTestPhoneNumber182() {
        String phoneNumber = preferences.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true);
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("11111182");
    }

    /**
     * Checks if weather is available for the current carrier or not
     */
    public boolean isWeatherAvailable() {
        //for roamfree weather is enabled independent of roaming
        switch (BrandConfig.getBrand()) {
            // Roamfree is always allowed, whatever the roaming or network state; the four brands
            // below use isWeatherSupported, and any other brand falls through to false.
            case ROAMFREE:
                return true;

            case MELTARIO:
            case ZRONET:
            case MOBIFONEGO:
            case VODACOM_DATAPASS:
                return isWeatherSupported();
        }

        return false;
    }

    public boolean isWeatherSupported() {

        // The checks run in order and the first match decides: the phone prefixes, then the stored
        // roaming flag, then Wi-Fi when roaming applies; otherwise false.
        if (preferences == null) {
            return false;
        }

        String phoneNumber = preferences.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true);

        // Only for testing
        if (!TextUtils.isEmpty(phoneNumber) && (phoneNumber.startsWith("11111182") || phoneNumber.startsWith("11111183"))) {
            return true;
        }

        // Return true if roaming is enabled in preferences
        if(preferences.getBooleanValue(PreferenceHelper.PrefKey.IS_ROAMING_ENABLED, true)){
            return true;
        }

        if (BrandConfig.isRoamfree() || AppUtils.isRoamingEnabled(configController)) {
            // Without an app context the result is false, even when roaming is configured.
            if(AppContext.getContext()!= null){
                return NetworkStateListener.getNetworkState(AppContext.getContext()).isWifi();
            }
        }
        return false;
    }

    /**
     * Request weather update by starting a timer that updates the weather data after specific interval
     */
    public void startWeatherUpdates() {

        // Passing true makes the first fetch run at once, with zero initial delay.
        scheduleWeatherUpdates(true);
    }

    public void refreshWeatherUpdates() {
        resetWeatherSchedule(true);
    }

    /**
     * Register for location change updates
     */
    public void registerLocationListener() {
        locationTracker.addListener(this);
    }

    /**
     * Cancels the refresher.
     */
    public void cancelRefreshTimer() {
        Logger.error(tag, "timer stopped of updating weather info");
        // cancel(true) may interrupt a fetch that is running. The field is cleared only when
        // cancel succeeds, so a future that already finished stays referenced.
        if (refreshFuture != null && refreshFuture.cancel(true)) {
            refreshFuture = null;
        }
    }

    /**
     * Reset weather update schedule
     */
    public void resetWeatherSchedule(boolean harsh) {
        // When weather is still available the task is cancelled and scheduled again. Otherwise
        // updates stop, and a harsh reset also restarts the catalog manager's timer.
        if (isWeatherAvailable()) {
            startWeatherUpdates();
        } else {
            cancelRefreshTimer();
            if (harsh) {
                catalogManager.restartRefreshTimer();
            }
        }
    }

    /**
     * Unregister for location change updates
     */
    public void unregisterLocationListener() {
        this.locationTracker.removeListener(this);
    }

    public void scheduleWeatherUpdates(boolean includeStartupDelay) {

        //cancel any existing timers.
        cancelRefreshTimer();

        //do not start any processing without current user.
        if (TextUtils.isEmpty(preferences.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true))) {
            return;
        }

        if (isWeatherAvailable()) {
            // With true, the first fetch runs at 0 s and then every 3600 s; with false, the first
            // fetch runs at 3600 s.
            refreshFuture = scheduler.scheduleAtFixedRate(new LocationFetchTask(this), includeStartupDelay ? 0 : updateIntervalSeconds, updateIntervalSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Parses the forecast data from network response and populates the information in data structure
     */
    final void parseWeatherForecast(JSONObject jsonData, LocationInfo inputLocation) {

        // The forecast array is read before the shared list is cleared, and the location section
        // is applied only after every day has been processed.
        final JSONArray dayForecasts = jsonData.optJSONArray("weatherForecast");
        int count = dayForecasts.length();

        // Since this information is cached, make sure we clear this and re-populate
        forecasts.clear();

        DayForecast previousDay = null;

        for (int i = 0; i < count; i++) {

            JSONObject dayForecast = dayForecasts.optJSONObject(i);
            String dateTime = dayForecast.optString("tdText");
            JSONObject dayForecastInfo = dayForecast.optJSONObject("tempF");
            JSONObject dayForecastInTemp_C = dayForecast.optJSONObject("tempC");
            long time = dayForecast.optLong("td");

            // The weekday and the day of month both come from the tdText string, not from the
            // numeric td timestamp stored below.
            int currentDayNumber = getDayOfWeekNumber(dateTime);

            // Skip this entry if one has already been added for the same day.
            int currentMonthDate = getDayOfMonth(dateTime);
            // Only the last added entry is compared. Entries for Mon 09:00, Mon 12:00 and Tue
            // 09:00 give Mon 09:00 and Tue 09:00, but Mon, Tue, Mon would keep all three.
            if (previousDay != null && previousDay.weekdayNumber == currentDayNumber) {
                continue;
            }

            // An entry missing either temperature object is skipped and does not become
            // previousDay, so the next entry for that weekday can still be added.
            if (dayForecastInfo != null && dayForecastInTemp_C != null) {

                DayForecast currDay = new DayForecast();
                // The int cast truncates toward zero, so 71.9 becomes 71 and -2.7 becomes -2. A
                // missing "temp" gives NaN from optDouble, which casts to 0.
                currDay.tempF = (int) dayForecastInfo.optDouble("temp");
                currDay.tempC = (int) dayForecastInTemp_C.optDouble("temp");
                // description holds the raw date text, the same text used to work out the day
                // numbers.
                currDay.description = dateTime;
                currDay.timestamp = time;
                currDay.iconCode = dayForecast.optString("weatherIcon");
                currDay.weekdayNumber = currentDayNumber;
                currDay.dayName = getDayName(currentDayNumber);
                currDay.shortDayName = getShortDayName(currentDayNumber);
                currDay.dayOfMonth = currentMonthDate;

                forecasts.add(currDay);

                previousDay = currDay;
            }
        }

        //Update location info.
        final JSONObject locationInfo = jsonData.optJSONObject("location");

        //feed location info
        updateLocationInfo(locationInfo, inputLocation);
    }

    /**
     * Gets the weather data from server
     */
    void requestWeatherData(LocationInfo location) {

        // A call made while the flag is set returns at once, so overlapping calls cannot send a
        // second request.
        if (fetchInProgress) {
            return;
        }

        fetchInProgress = true;
        String token = preferences.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true);
        if (!TextUtils.isEmpty(token) && location != null) {

            try {

                // Get weather
                WeatherCallback callback = new WeatherCallback(this, null, null, null, true, location);

                // Coordinates are sent as decimal strings from String.valueOf. An
                // InterruptedException from the request is only printed, so no forecast is
                // produced for that call.
                WebApiClient.getWeather(callback, token, String.valueOf(location.latitude), String.valueOf(location.longitude), new WebApiClient.RequestConfig(preferences, false, false), true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateLocationInfo(JSONObject locationData, LocationInfo inputLocation) {

        // Three paths depend on weatherKey: "constant", "custom", or no key, which uses the
        // server's location data. A key with any other value leaves weatherInfo unchanged.
        if (inputLocation != null && inputLocation.weatherKey != null) {

            if (inputLocation.weatherKey.equalsIgnoreCase("constant")) {

                // Fixed values; weatherInfo.country is not touched here, so it keeps whatever an
                // earlier parse stored.
                weatherInfo.address = "Spain";
                weatherInfo.state = "Barcelona";
                weatherInfo.city = "Barcelona";
                weatherInfo.postalCode = "Barcelona";
                weatherInfo.timeZone = "Barcelona";

            } else if (inputLocation.weatherKey.equalsIgnoreCase("custom")) {

                String overriddenWeather = null;
                JSONObject locationObject = null;
                // The stored custom location is parsed as JSON. Its cityName fills state, city,
                // postalCode and timeZone; if it cannot be parsed, the server's data is used
                // instead.
                overriddenWeather = preferences.getStringValue(PreferenceHelper.PrefKey.CUSTOM_LOCATION_DETAIL, true);

                try {
                    locationObject = new JSONObject(overriddenWeather);

                } catch (JSONException je) {

                    je.printStackTrace();
                }

                if (locationObject != null) {

                    weatherInfo.address = locationObject.optString("countryName");
                    weatherInfo.state = locationObject.optString("cityName");
                    weatherInfo.city = locationObject.optString("cityName");
                    weatherInfo.postalCode = locationObject.optString("cityName");
                    weatherInfo.timeZone = locationObject.optString("cityName");
                } else {

                    weatherInfo.address = locationData.optString("country");
                    weatherInfo.state = locationData.optString("state");
                    weatherInfo.city = locationData.optString("city");
                    weatherInfo.postalCode = locationData.optString("display");
                    // Set after postalCode, so it takes the "display" value when that is
                    // non-empty, else the city; display "" and city "Lyon" give "Lyon".
                    weatherInfo.timeZone = getDisplayName();
                    weatherInfo.country = locationData.optString("countryCode");
                }
            }

        } else {

            weatherInfo.address = locationData.optString("country");
            weatherInfo.state = locationData.optString("state");
            weatherInfo.city = locationData.optString("city");
            weatherInfo.postalCode = locationData.optString("display");
            weatherInfo.timeZone = getDisplayName();
            weatherInfo.country = locationData.optString("countryCode");
        }

        //Notify the featured image url
        if (weatherReporter != null && weatherInfo != null) {
            // The image fetch receives the weatherInfo object itself after each location update,
            // so any path that changed fields passes the new values.
            weatherReporter.fetchImages(weatherInfo);
        }
    }

    /**
     * Converts the date string to get the day of week
     */
    private int getDayOfWeekNumber(String dateTime) {
        // Calendar numbers the week SUNDAY = 1 through SATURDAY = 7, and the day-name helpers
        // below switch on those constants.
        long milis = DateTimeUtils.parseTimeToMillis(dateTime, DateFormats.DATE_TIME_SECONDS, true);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milis);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Gets the day name based on the number
     */
    private String getDayName(int day) {
        // Any value outside the seven Calendar day constants returns the empty string.
        String dayString = "";

        switch (day) {
            case Calendar.MONDAY:
                dayString = AppUtils.getStringResource(R.string.monday);
                break;

            case Calendar.TUESDAY:
                dayString = AppUtils.getStringResource(R.string.tuesday);
                break;

            case Calendar.WEDNESDAY:
                dayString = AppUtils.getStringResource(R.string.wednesday);
                break;

            case Calendar.THURSDAY:
                dayString = AppUtils.getStringResource(R.string.thursday);
                break;

            case Calendar.FRIDAY:
                dayString = AppUtils.getStringResource(R.string.friday);
                break;

            case Calendar.SATURDAY:
                dayString = AppUtils.getStringResource(R.string.saturday);
                break;
            case Calendar.SUNDAY:
                dayString = AppUtils.getStringResource(R.string.sunday);
                break;
        }
        return dayString;
    }

    /**
     * Gets the short form of day name (we call this abbreviated form) based on the number
     */
    private String getShortDayName(int day) {
        // Mirrors getDayName, with the same empty-string result for unmatched values.
        String dayString = "";

        switch (day) {
            case Calendar.MONDAY:
                dayString = AppUtils.getStringResource(R.string.monday_short);
                break;

            case Calendar.TUESDAY:
                dayString = AppUtils.getStringResource(R.string.tuesday_short);
                break;

            case Calendar.WEDNESDAY:
                dayString = AppUtils.getStringResource(R.string.wednesday_short);
                break;

            case Calendar.THURSDAY:
                dayString = AppUtils.getStringResource(R.string.thursday_short);
                break;

            case Calendar.FRIDAY:
                dayString = AppUtils.getStringResource(R.string.friday_short);
                break;

            case Calendar.SATURDAY:
                dayString = AppUtils.getStringResource(R.string.saturday_short);
                break;
            case Calendar.SUNDAY:
                dayString = AppUtils.getStringResource(R.string.sunday_short);
                break;
        }
        return dayString;
    }

    @Override
    public void onUrlReady(String url) {
        // Only a non-empty string replaces country, so getCountry returns the last non-empty value
        // received, or null before the first one.
        if (!TextUtils.isEmpty(url)) {
            country = url;
        }
    }

    @Override
    public void onLocationDisconnected() {

    }

    @Override
    public void onLocationConnectionFailed() {

    }

    @Override
    public void onLocationSuspended() {

    }

    @Override
    public void onLocationUpdate(Location inputLocation) {
        // The first non-null fix starts updates. A null update is only logged and leaves
        // lastLocation unset, so the next fix still counts as the first.
        if (lastLocation == null) {
            Logger.info(tag, "onLocationUpdate=> previous location is null and current location is null: " + (inputLocation == null ? true : false));
            if (inputLocation != null) {
                startWeatherUpdates();
            }
        } else if (inputLocation != null){
            // distanceTo gives a float in meters, and the int cast drops the fraction.
            int distance = (int) lastLocation.distanceTo(inputLocation);
            Logger.info(tag, String.format("previous lat/long = [%s/%s], current lat/long = [%s/%s], distance between two in meter: %s",
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude(),
                    inputLocation.getLatitude(),
                    inputLocation.getLongitude(),
                    distance));
            // For example, a move of 12,500 m cancels the task and runs a fetch at once, while
            // 9,999 m leaves the current schedule alone.
            if (distance >= updateInterval) {
                scheduleWeatherUpdates(true);
            }
        }
        // A null update never replaces the stored location, so later distances are measured from
        // the last real fix.
        if (inputLocation != null) {
            lastLocation = inputLocation;
        }
    }

    public void reportCityChange(double latitude, double longitude) {
        Logger.info(tag, "Previous City Name => " + cachedCityName + " Current city name => " + weatherInfo.city);
        // After the first call, an event is sent only when both names are non-empty and differ
        // ignoring case. "Madrid" then "madrid" sends nothing, while "Madrid" then "Lyon" sends
        // one.
        if (cachedCityName != null) {
            if (!TextUtils.isEmpty(cachedCityName)
                    && !TextUtils.isEmpty(weatherInfo.city) && !cachedCityName.equalsIgnoreCase(weatherInfo.city)) {
                cachedCityName = weatherInfo.city;
            } else {
                return;
            }
        } else {
            // On the very first call the event is sent whatever the city holds, even when it is
            // still null.
            cachedCityName = weatherInfo.city;
        }
        Map<String, Object> eventPayload = new HashMap<>();
        MetricsTracker agent = Injector.get(MetricsTracker.class);
        eventPayload.put(MetricsTracker.EventField.latitude.toString(), String.valueOf(latitude));
        eventPayload.put(MetricsTracker.EventField.longitude.toString(), String.valueOf(longitude));
        eventPayload.put(MetricsTracker.EventField.city.toString(), weatherInfo.city);
        // The country field of the event is filled from weatherInfo.address, which every
        // updateLocationInfo path sets.
        eventPayload.put(MetricsTracker.EventField.country.toString(), weatherInfo.address);
        agent.trackEvent(MetricsTracker.EventType.FREEWAY_ROAMING, eventPayload);
    }

    @Override
    public void onLocationConnecting() {
        //do nothing.
    }

    @Override
    public void onSettingEnabled() {
        //do nothing.
    }

    @Override
    public void onSettingDisabled() {
        //do nothing.
    }

    @Override
    public void onSettingNotAvailable() {
        //do nothing.
    }
}
