/*
 * Drives a weather card: bindViews looks up the card's views under an inflated root, sets up a
 * horizontal RecyclerView with spacing and scroll arrows, and applies fonts. updateWeatherUi then
 * fills the current-day block and up to four smaller day rows from the WeatherManager singleton.
 * Both arrows and the card background share one WidgetClickListener, which reads this object's
 * package-private layoutManager, recyclerView and activity fields; the arrows themselves are also
 * read by ArrowVisibilityScrollListener. bindViews must run before updateWeatherUi, attachAdapter
 * or any tap, because every view field stays null until then. initAdapter should run before
 * attachAdapter so there is an adapter to install.
 */
package com.meltario.freeway.android.featureSectionUi;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binding.Injector;
import app.core.util.LogFormatter;
import vms.com.vn.mobifonego.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.ImageLoaderHelper;
import com.meltario.freeway.android.LocationInfo;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.WeatherManager;
import com.meltario.freeway.android.adapter.WidgetAdapter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.FeedCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherWidget {
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "RoamingDashBoardUi");
    /**
     * Header line; shows a welcome text built from LocationInfo.timeZone, or a refreshing notice
     * when that is null.
     */
    private TextView welcomeCity;

    /**
     * The large current-day block is filled from forecast index 0; currentUnit holds the degree
     * sign separately from the number in currentTemp.
     */
    private TextView currentDay;
    private TextView currentTemp;
    private TextView currentUnit;
    private ImageView currentIcon;

    /**
     * Row for forecast index 1; the day3 to day5 groups map to indexes 2 to 4 the same way, and
     * each Layout field is the row shown or hidden as a whole.
     */
    private TextView day2Name;
    private TextView day2Temp;
    private ImageView day2Icon;
    private LinearLayout day2Layout;

    private TextView day3Name;
    private TextView day3Temp;
    private ImageView day3Icon;
    private LinearLayout day3Layout;

    private TextView day4Name;
    private TextView day4Temp;
    private ImageView day4Icon;
    private LinearLayout day4Layout;

    private TextView day5Name;
    private TextView day5Temp;
    private ImageView day5Icon;
    private LinearLayout day5Layout;

    private TextView day6Name;
    private TextView day6Temp;
    private ImageView day6Icon;
    private LinearLayout day6Layout;

    private TextView day7Name;
    private TextView day7Temp;
    private ImageView day7Icon;
    private LinearLayout day7Layout;

    /**
     * Package-private so WidgetClickListener can ask it for the first and last visible positions;
     * it is the same manager installed on recyclerView.
     */
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    private RelativeLayout weatherParent;
    private WidgetAdapter adapter;

    /**
     * Package-private because ArrowVisibilityScrollListener toggles their visibility and
     * WidgetClickListener matches their ids.
     */
    ImageView leftArrow;
    ImageView rightArrow;
    /**
     * One instance serves both arrows and the card background, and tells them apart by view id; it
     * is built during field initialisation, so it exists before bindViews registers it.
     */
    private View.OnClickListener clickListener = new WidgetClickListener(this);
    /**
     * Context for the layout manager, the dp conversion, the adapter and the activity started on a
     * card tap.
     */
    final Activity activity;

    public WeatherWidget(Activity parent) {
        activity = parent;
    }

    /**
     * Records a WIDGET_TAP metrics event tagged with the weather category name;
     * WidgetClickListener starts the page activity just before calling this.
     */
    final void openWeatherPage() {
        Map<String, Object> params = new HashMap<>();
        // MetricsTracker comes from the Injector, so its binding must exist by the time a tap
        // arrives.
        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        params.put(MetricsTracker.EventField.widgetName.toString(), FeedCategory.weather.toString());
        tracker.trackEvent(MetricsTracker.EventType.WIDGET_TAP, params);
    }

    /**
     * Caption font goes on labels and day names, symbol font on temperatures and the unit sign;
     * every view must already be looked up, or these calls hit null fields.
     */
    private void applyTypefaces() {
        welcomeCity.setTypeface(NetworkUtils.captionTypeface);
        currentUnit.setTypeface(NetworkUtils.symbolTypeface);
        currentDay.setTypeface(NetworkUtils.captionTypeface);

        day2Name.setTypeface(NetworkUtils.captionTypeface);
        day3Name.setTypeface(NetworkUtils.captionTypeface);
        day4Name.setTypeface(NetworkUtils.captionTypeface);
        day5Name.setTypeface(NetworkUtils.captionTypeface);
        day6Name.setTypeface(NetworkUtils.captionTypeface);
        day7Name.setTypeface(NetworkUtils.captionTypeface);
        day2Temp.setTypeface(NetworkUtils.symbolTypeface);
        day3Temp.setTypeface(NetworkUtils.symbolTypeface);
        day4Temp.setTypeface(NetworkUtils.symbolTypeface);
        day5Temp.setTypeface(NetworkUtils.symbolTypeface);
        day6Temp.setTypeface(NetworkUtils.symbolTypeface);
        day7Temp.setTypeface(NetworkUtils.symbolTypeface);

        currentTemp.setTypeface(NetworkUtils.symbolTypeface);
    }

    /**
     * Each id must exist under rootV: a missing one leaves a null field, and a view of another
     * type fails the cast with ClassCastException.
     */
    public void bindViews(View rootV) {
        recyclerView = (RecyclerView) rootV.findViewById(R.id.widgetPager);
        weatherParent = (RelativeLayout) rootV.findViewById(R.id.weather_widget_parent_rl);

        // Horizontal and not reversed, so position 0 sits at the left; the arrows' direction
        // checks and the click listener's position arithmetic both assume this.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        int spaceInPixels = AppUtils.dpToPx(36, activity);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(spaceInPixels);
        // Each call appends another decoration and another scroll listener, so bindViews should
        // run once per inflated root; a second call on the same list would double the gap.
        recyclerView.addItemDecoration(spacingItemDecoration);

        leftArrow = (ImageView) rootV.findViewById(R.id.widget_scroll_left_arrow);
        rightArrow = (ImageView) rootV.findViewById(R.id.widget_scroll_right_arrow);

        recyclerView.addOnScrollListener(new ArrowVisibilityScrollListener(this));

        rightArrow.setOnClickListener(clickListener);
        leftArrow.setOnClickListener(clickListener);

        // A tap anywhere on the card background goes to the same listener, which opens the weather
        // page and records the tap.
        weatherParent.setOnClickListener(clickListener);

        /*
         * Weather Widget Views
         */
        welcomeCity = (TextView) rootV.findViewById(R.id.welcomeCityTv);
        currentDay = (TextView) rootV.findViewById(R.id.currentWeatherDayTv);
        currentTemp = (TextView) rootV.findViewById(R.id.currentWeatherTemp);

        currentIcon = (ImageView) rootV.findViewById(R.id.currentWeatherIv);
        currentUnit = (TextView) rootV.findViewById(R.id.currentWeatherUnit);

        day2Name = (TextView) rootV.findViewById(R.id.weatherDay2NameTv);
        day2Temp = (TextView) rootV.findViewById(R.id.weatherDay2TempTv);
        day2Icon = (ImageView) rootV.findViewById(R.id.weatherDay2Iv);

        day2Layout = (LinearLayout) rootV.findViewById(R.id.weatherDay2LL);

        day3Name = (TextView) rootV.findViewById(R.id.weatherDay3NameTv);
        day3Temp = (TextView) rootV.findViewById(R.id.weatherDay3TempTv);
        day3Icon = (ImageView) rootV.findViewById(R.id.weatherDay3Iv);

        day3Layout = (LinearLayout) rootV.findViewById(R.id.weatherDay3LL);

        day4Name = (TextView) rootV.findViewById(R.id.weatherDay4NameTv);
        day4Temp = (TextView) rootV.findViewById(R.id.weatherDay4TempTv);
        day4Icon = (ImageView) rootV.findViewById(R.id.weatherDay4Iv);
        day4Layout = (LinearLayout) rootV.findViewById(R.id.weatherDay4LL);

        day5Name = (TextView) rootV.findViewById(R.id.weatherDay5NameTv);
        day5Temp = (TextView) rootV.findViewById(R.id.weatherDay5TempTv);
        day5Icon = (ImageView) rootV.findViewById(R.id.weatherDay5Iv);
        day5Layout = (LinearLayout) rootV.findViewById(R.id.weatherDay5LL);

        day6Name = (TextView) rootV.findViewById(R.id.weatherDay6NameTv);
        day6Temp = (TextView) rootV.findViewById(R.id.weatherDay6TempTv);
        day6Icon = (ImageView) rootV.findViewById(R.id.weatherDay6Iv);
        day6Layout = (LinearLayout) rootV.findViewById(R.id.weatherDay6LL);

        day7Name = (TextView) rootV.findViewById(R.id.weatherDay7NameTv);
        day7Temp = (TextView) rootV.findViewById(R.id.weatherDay7TempTv);
        day7Icon = (ImageView) rootV.findViewById(R.id.weatherDay7Iv);
        day7Layout = (LinearLayout) rootV.findViewById(R.id.weatherDay7LL);

        // Must come last, because it reads the text views assigned just above.
        applyTypefaces();
    }

    /**
     * Reads the WeatherManager singleton on each call, so it shows the latest cached data; it
     * writes views directly, so it belongs on the UI thread after bindViews.
     */
    public void updateWeatherUi() {

        WeatherManager weatherManager = WeatherManager.getInstance();

        LocationInfo currentWeatherInfo = weatherManager.getWeatherInfo();
        // Without location info the header keeps its previous text; with info but a null timeZone
        // it shows the refreshing notice instead.
        if (currentWeatherInfo != null) {
            welcomeCity.setText(
                    currentWeatherInfo.timeZone != null ? "Welcome to " + currentWeatherInfo.timeZone
                            : "Refreshing Weather info");

        }

        // Index 0 is today and fills the large block; indexes 1 to 4 fill the smaller rows. For
        // example, three forecasts fill the block and rows 2 and 3, and hide rows 4 and 5.
        List<WeatherManager.DayForecast> forecasts = WeatherManager.getInstance().getForecasts();
        int weatherSize = forecasts.size();
        if (forecasts != null) {
            // With an empty list the current block keeps its old values, while the else branches
            // below hide every smaller row.
            if (weatherSize > 0) {
                currentDay.setText(forecasts.get(0).dayName + " " + forecasts.get(0).dayOfMonth);
                // Appending an empty string turns the temperature into text, whatever numeric type
                // getTemperature returns.
                String y1Temp = forecasts.get(0).getTemperature() + "";
                currentTemp.setText(y1Temp);
                // The sign follows the app-wide Celsius setting, not the forecast data, and is
                // placed after a leading space.
                String unit = AppUtils.isTemperatureInCelsius() ? "\u2103" : "\u2109";
                currentUnit.setText(" " + unit);
                ImageLoaderHelper.loadImage(forecasts.get(0).iconCode, currentIcon);
            }

            if (weatherSize > 1) {
                // Setting VISIBLE again matters because an earlier call with fewer forecasts may
                // have made this row GONE.
                day2Layout.setVisibility(View.VISIBLE);
                day2Name.setText(forecasts.get(1).shortDayName);
                // Small rows use a plain degree sign after a space, so 21 becomes "21 °", with no
                // C or F letter.
                String y2Temp = forecasts.get(1).getTemperature() + " \u00b0";
                day2Temp.setText(y2Temp);
                ImageLoaderHelper.loadImage(forecasts.get(1).iconCode, day2Icon);
            } else {
                // GONE rather than INVISIBLE, so missing days take up no space.
                day2Layout.setVisibility(View.GONE);
            }

            if (weatherSize > 2) {
                day3Layout.setVisibility(View.VISIBLE);
                day3Name.setText(forecasts.get(2).shortDayName);
                String y3Temp = forecasts.get(2).getTemperature() + " \u00b0";
                day3Temp.setText(y3Temp);
                ImageLoaderHelper.loadImage(forecasts.get(2).iconCode, day3Icon);
            } else {
                day3Layout.setVisibility(View.GONE);
            }

            if (weatherSize > 3) {
                day4Layout.setVisibility(View.VISIBLE);
                day4Name.setText(forecasts.get(3).shortDayName);
                String y4Temp = forecasts.get(3).getTemperature() + " \u00b0";
                day4Temp.setText(y4Temp);
                ImageLoaderHelper.loadImage(forecasts.get(3).iconCode, day4Icon);
            } else {
                day4Layout.setVisibility(View.GONE);
            }

            if (weatherSize > 4) {
                day5Layout.setVisibility(View.VISIBLE);
                day5Name.setText(forecasts.get(4).shortDayName);
                String y5Temp = forecasts.get(4).getTemperature() + " \u00b0";
                day5Temp.setText(y5Temp);
                ImageLoaderHelper.loadImage(forecasts.get(4).iconCode, day5Icon);
            } else {
                day5Layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first call creates the adapter; later calls refresh that same adapter instead of
     * replacing it, so a list that already has it attached keeps showing it.
     */
    public void initAdapter() {
        if (adapter == null) {
            adapter = new WidgetAdapter(activity);
        } else {
            adapter.refresh();
        }
    }

    /**
     * Installs the adapter only once; if the list already has one, nothing changes, and later
     * updates come from initAdapter refreshing in place.
     */
    public void attachAdapter() {
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }
}
