/*
 * Handles the weather API response for one requested LocationInfo on behalf of WeatherManager.
 * Every outcome clears the manager's fetchInProgress flag. A success with a body also parses the
 * forecast against that location and notifies the catalog manager.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import org.json.JSONObject;

class WeatherCallback extends ApiRequestCallback<JSONObject> {

    final WeatherManager weatherService;
    final LocationInfo location;

    WeatherCallback(WeatherManager service, Handler handler, DialogHelper helper, Activity activity, boolean showOverlay, LocationInfo location) {
        super(handler, helper, activity, showOverlay);
        weatherService = service;
        this.location = location;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> response) {
        // The base handler runs first; the flag is cleared after parsing, and also when the
        // response or its data is null.
        super.onSuccess(statusCode, response);
        boolean isResponseNull = response == null;
        Logger.info(WeatherManager.tag, "getWeather api onSuccess. Is response null => " + isResponseNull + " Is response json null =>  " + (isResponseNull || response.data == null));
        if (response != null && response.data != null) {
            // The forecast is parsed before the catalog manager is told. The city change is
            // reported with the coordinates of the location that was requested, not ones read from
            // the response.
            weatherService.parseWeatherForecast(response.data, location);
            weatherService.catalogManager.onWeatherUpdated();
            weatherService.reportCityChange(location.latitude, location.longitude);
        }
        weatherService.fetchInProgress = false;
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> error) {
        Logger.info(WeatherManager.tag, "onFail=> " + (error != null ? error.data : null));
        // The flag is cleared before delegating, and the base class's boolean result is returned
        // unchanged.
        weatherService.fetchInProgress = false;
        return super.onFailure(statusCode, reason, error);
    }

    @Override
    protected boolean onError(int statusCode, Exception error) {
        Logger.info(WeatherManager.tag, "onError=> ");
        weatherService.fetchInProgress = false;
        return super.onError(statusCode, error);
    }
}
