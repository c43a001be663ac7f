package com.meltario.freeway.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.pointAppAt;
import static testsupport.StandInClient.waitFor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import app.context.AppContext;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.featureSectionUi.WeatherWidget;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import vms.com.vn.mobifonego.R;

/**
 * The roaming brand's weather: the forecast the server stand-in gives for the user's location
 * reaches the weather widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {

    private static final String PHONE = "912345618";
    private static final String DEVICE = "device-18";

    private final WeatherManager weather = WeatherManager.getInstance();
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        BrandConfig.brand = BrandConfig.Brand.ROAMFREE;
        server = new StandInServer(0).start();
        JSONObject user = signUp(server, "84", PHONE, DEVICE);
        // The settings the weather manager reads: the API host and the user's token.
        pointAppAt(server, weather.preferences, user.getString("token"));
    }

    @After
    public void stop() {
        weather.cancelRefreshTimer();
        server.stop();
        BrandConfig.brand = BrandConfig.Brand.MELTARIO;
    }

    @Test
    public void forecastForTheLocationReachesTheWeatherWidget() throws Exception {
        useCustomLocation("Hanoi", 21.03, 105.85);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.weather_widget);
        WeatherWidget widget = new WeatherWidget(activity);
        widget.bindViews(activity.getWindow().getDecorView());

        weather.startWeatherUpdates();
        waitFor(() -> weather.getForecasts().size() == 5 && weather.getForecasts().get(0).tempF == 86);
        widget.updateWeatherUi();

        // Hanoi's days in the stand-in: 86, 84, 79, 81, 87 °F.
        boolean celsius = AppUtils.isTemperatureInCelsius();
        assertEquals("Welcome to Hanoi", text(activity, R.id.welcomeCityTv));
        assertEquals(celsius ? "30" : "86", text(activity, R.id.currentWeatherTemp));
        assertEquals((celsius ? "28" : "84") + " \u00b0", text(activity, R.id.weatherDay2TempTv));
        assertEquals((celsius ? "30" : "87") + " \u00b0", text(activity, R.id.weatherDay5TempTv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weatherDay5LL).getVisibility());
    }

    @Test
    public void fetchThatFailedOfflineDoesNotHoldUpTheNextOne() throws Exception {
        useCustomLocation("Barcelona", 41.39, 2.17);
        ConnectivityManager connectivity = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        weather.requestWeatherData(weather.getCachedWeather());
        waitFor(() -> !weather.fetchInProgress);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        weather.requestWeatherData(weather.getCachedWeather());
        // Barcelona's first day in the stand-in: 68 °F.
        waitFor(() -> !weather.getForecasts().isEmpty() && weather.getForecasts().get(0).tempF == 68);
    }

    /** The developer setting's custom location, as the settings screen stores it. */
    private void useCustomLocation(String city, double latitude, double longitude) throws Exception {
        weather.preferences.storeString(PrefKey.LOCATION_PREFERENCE, "custom", true);
        weather.preferences.storeString(PrefKey.CUSTOM_LOCATION_DETAIL, new JSONObject().put("cityName", city)
                .put("countryName", "").put("latitude", latitude).put("longitude", longitude).toString(), true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
