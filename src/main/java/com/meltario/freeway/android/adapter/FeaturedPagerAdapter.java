/*
 * Supplies the pages of a ViewPager showing featured campaigns, building each page's view on
 * demand from a list fetched from CatalogManager. instantiateItem picks one of four builders by
 * brand and campaign state. Each builder inflates a layout, fills it from the campaign, adds it to
 * the pager and attaches listener objects that call back into openOffer, handleOfferClick,
 * openOfferAt and related methods. Shared state lives in fields: the campaign list, the server
 * time read from preferences, and the dashboard's weather widgets, which bindWeather and
 * applyTypefaces read after createRoamFreeDashboard assigns them. reloadOffers refreshes the list
 * and, through getItemPosition, forces every page to be rebuilt.
 */
package com.meltario.freeway.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import vms.com.vn.mobifonego.R;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppInstallDialogHandler;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.ClaimManager;
import com.meltario.freeway.android.CustomTypefaceSpan;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.ImageLoaderHelper;
import com.meltario.freeway.android.LocationInfo;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.RewardTracker;
import com.meltario.freeway.android.SessionInfo;
import com.meltario.freeway.android.WeatherManager;
import com.meltario.freeway.android.WebViewOfferClaimHelper;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.SearchEventTracker;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.DateFormats;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.DisplayMode;
import com.meltario.freeway.android.common.SponsorshipType;
import com.meltario.freeway.android.common.StringCallback;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.OffersAndRewardDetailActivity;
import com.meltario.freeway.android.ui.PurchaseSubscriptionOfferGrayedOutActivity;
import com.meltario.freeway.android.ui.UsageAccessDialog;
import com.meltario.freeway.android.ui.WebViewOfferActivity;
import com.meltario.freeway.android.vpn.ui.VpnBaseActivity;
import com.meltario.freeway.customviews.AnimatedImageView;
import com.meltario.freeway.customviews.SponsoredToast;
import com.meltario.freeway.customviews.Tooltip;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedPagerAdapter extends PagerAdapter implements StringCallback, TooltipAdapter.TooltipListener {

    /**
     * Log tag composed once from the common UI log module and a fixed label.
     */
    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "ViewPagerAdapter");

    /**
     * Widgets of the weather dashboard page. They are assigned only in createRoamFreeDashboard and
     * read by bindWeather and applyTypefaces, so those methods need a dashboard page to have been
     * built first. Each new dashboard page overwrites these references, so they always point at
     * the most recently instantiated dashboard.
     */
    private TextView welcomeCityTv;
    private TextView currentWeatherDayTv;
    private TextView currentWeatherTemp;
    private ImageView currentWeatherIv;
    private TextView currentWeatherUnit;

    /**
     * Name and temperature labels for forecast slots two to seven; bindWeather fills slots two to
     * five from forecast indexes 1 to 4.
     */
    private TextView weatherDay2NameTv;
    private TextView weatherDay3NameTv;
    private TextView weatherDay4NameTv;
    private TextView weatherDay5NameTv;
    private TextView weatherDay6NameTv;
    private TextView weatherDay7NameTv;
    private TextView weatherDay2TempTv;
    private TextView weatherDay3TempTv;
    private TextView weatherDay4TempTv;
    private TextView weatherDay5TempTv;
    private TextView weatherDay6TempTv;
    private TextView weatherDay7TempTv;

    private ImageView weatherDay2Iv;
    private ImageView weatherDay3Iv;
    private ImageView weatherDay4Iv;
    private ImageView weatherDay5Iv;
    private ImageView weatherDay6Iv;
    private ImageView weatherDay7Iv;

    /**
     * Row containers for the forecast slots. bindWeather hides a row with GONE when the forecast
     * list has too few entries: a list of 3 shows rows two and three and hides rows four and five.
     */
    private LinearLayout weatherDay2Layout;
    private LinearLayout weatherDay3Layout;
    private LinearLayout weatherDay4Layout;
    private LinearLayout weatherDay5Layout;
    private LinearLayout weatherDay6Layout;
    private LinearLayout weatherDay7Layout;

    /**
     * Source of the featured campaign list and of the isReady() flag, which decides how openOffer
     * opens a subscribed in-app offer and how setSubscriptionButton colours its button.
     */
    CatalogManager offerRepository = Injector.get(CatalogManager.class);
    private LayoutInflater inflater;

    /**
     * Passed to loadOffers together with the source key, on construction and on every reload.
     */
    private String category;


    /**
     * Adapter of the most recent app-choice tooltip; showOfferTooltip replaces it on each call.
     */
    private TooltipAdapter adapter;
    /**
     * Created by showWeatherProgress the first time a dashboard is built, and refreshed rather
     * than recreated afterwards.
     */
    private WidgetAdapter dialog;

    private Resources resources;
    Activity activity;
    /**
     * Server clock as last stored in preferences, read at construction and again in reloadOffers.
     * It serves as "now" when the elapsed "ends in" texts are computed, so pages show time
     * remaining as of the stored server time rather than the device clock.
     */
    private long serverTime = 0;
    /**
     * Home tab written into the "from" extra by handleOfferClick. Only setSourceKeyAndTab assigns
     * it, so it stays null until that call.
     */
    private AppUtils.HomeTab source;
    private String sourceKey;

    private final ClaimManager.OfferCategory currentMode = ClaimManager.OfferCategory.CURRENT;
    /**
     * Campaigns backing the pages, one per position, with getCount reporting its size. For one
     * brand, index 0 holds a blank placeholder that becomes the weather dashboard.
     */
    private List<CatalogData.Campaign> offers;
    /**
     * Created on first need in handleOfferClick and reused for later clicks.
     */
    UsageAccessDialog roamingDialog;
    PreferenceHelper preferences;

    /**
     * Injected SDK manager. Its operator matching and sponsorship eligibility decide badge images,
     * whether the open button is wired, and whether the roaming warning appears.
     */
    private FreewaySDKManager config = Injector.get(FreewaySDKManager.class);

    /**
     * Caches the activity's resources and inflater and reads the stored server time, then loads
     * the campaigns. loadOffers calls notifyDataSetChanged, so the list is in place before the
     * pager relies on getCount.
     */
    public FeaturedPagerAdapter(Activity activity, String sourceTab) {
        this.resources = activity.getResources();
        this.sourceKey = sourceTab;

        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        preferences = Injector.get(PreferenceHelper.class);
        serverTime = preferences.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
        loadOffers(this.sourceKey, category);
    }

    /**
     * Builds a long, vertically centred toast whose whole body is the roaming_hazard layout.
     * openOfferAt shows it on a roaming mobile connection without sponsorship eligibility, and the
     * app launch that follows still goes ahead.
     */
    private void showRoamingHazardToast() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.roaming_hazard, null, false);

        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(view);
        toast.show();
    }

    /**
     * Removes the page view. This works because every builder returns the page view itself as the
     * page key.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager shows nothing until loadOffers has run.
        return offers == null ? 0 : offers.size();
    }

    /**
     * Chooses the page builder for a position. For one brand, position 0 is always the weather
     * dashboard, matching the placeholder loadOffers inserts there. Otherwise reward campaigns
     * split on isPending: pending ones get the app-list layout with reward progress, and the rest
     * get the compact featured-app layout. Each builder adds its view to the container and returns
     * it as the key object.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        final CatalogData.Campaign offer = offers.get(position);
        if (offer == null) {
            return null;
        }
        if (BrandConfig.getBrand() == BrandConfig.Brand.ROAMFREE && position == 0) {
            return createRoamFreeDashboard(container, position, offer);
        } else {
            if (offer.isRewardCampaign()) {
                if (offer.isPending()) {
                    return createAppListView(container, position, offer);
                } else {
                    return createFeaturedAppView(container, position, offer);
                }
            } else if (offer.getUsageLimit() == -1) {
                return createSubscriptionView(container, position, offer);
            } else if (offer.isUsageTracked()) {
                return createSubscriptionView(container, position, offer);
            } else {
                return createSubscriptionView(container, position, offer);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        // Pages are keyed by their own view, so an identity comparison identifies the page.
        return container == ((View) object);
    }

    /**
     * Gives the city and day labels the caption typeface, and the temperature and unit labels the
     * symbol typeface. Every weather field must already be assigned, which createRoamFreeDashboard
     * does before calling this.
     */
    private void applyTypefaces() {
        welcomeCityTv.setTypeface(NetworkUtils.captionTypeface);
        currentWeatherUnit.setTypeface(NetworkUtils.symbolTypeface);

        currentWeatherDayTv.setTypeface(NetworkUtils.captionTypeface);
        weatherDay2NameTv.setTypeface(NetworkUtils.captionTypeface);
        weatherDay3NameTv.setTypeface(NetworkUtils.captionTypeface);
        weatherDay4NameTv.setTypeface(NetworkUtils.captionTypeface);
        weatherDay5NameTv.setTypeface(NetworkUtils.captionTypeface);
        weatherDay6NameTv.setTypeface(NetworkUtils.captionTypeface);
        weatherDay7NameTv.setTypeface(NetworkUtils.captionTypeface);
        currentWeatherTemp.setTypeface(NetworkUtils.symbolTypeface);
        weatherDay2TempTv.setTypeface(NetworkUtils.symbolTypeface);
        weatherDay3TempTv.setTypeface(NetworkUtils.symbolTypeface);
        weatherDay4TempTv.setTypeface(NetworkUtils.symbolTypeface);
        weatherDay5TempTv.setTypeface(NetworkUtils.symbolTypeface);
        weatherDay6TempTv.setTypeface(NetworkUtils.symbolTypeface);
        weatherDay7TempTv.setTypeface(NetworkUtils.symbolTypeface);
    }

    /**
     * The first call creates the WidgetAdapter for the activity. Later calls reuse it and call
     * refresh, so rebuilding the dashboard page never creates a second one.
     */
    public void showWeatherProgress() {
        if (dialog == null) {
            dialog = new WidgetAdapter(activity);
        } else {
            dialog.refresh();
        }
    }

    /**
     * Rereads the server time first, so the end-date texts on rebuilt pages use the newest stored
     * value. loadOffers then notifies the pager, and getItemPosition returning POSITION_NONE makes
     * every existing page be destroyed and rebuilt.
     */
    public void reloadOffers() {
        serverTime = preferences.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
        loadOffers(sourceKey, category);
    }

    /**
     * Create and populate the weather view container
     *
     * @param container The parent of the weather view
     * @param position  The position of the view in the parent
     * @param offer     The placeholder campaign at this position
     * @return The weather view
     */
    private View createRoamFreeDashboard(View container, int position, CatalogData.Campaign offer) {
        // The campaign here is the blank placeholder, so all content comes from WeatherManager. A
        // background image is loaded from the country value only when it is non-empty; otherwise
        // the layout's default background stays.
        View wetherView = inflater.inflate(R.layout.roamfree_dashboard, null);
        ImageView backgroundIv = (ImageView) wetherView.findViewById(R.id.background_iv);

        if (!TextUtils.isEmpty(WeatherManager.getInstance().getCountry())) {
            ImageLoaderHelper.loadImage(WeatherManager.getInstance().getCountry(), backgroundIv);
        }

        // These assignments must come before bindWeather and applyTypefaces below, because both
        // read the fields.
        welcomeCityTv = (TextView) wetherView.findViewById(R.id.welcomeCityTv);
        currentWeatherDayTv = (TextView) wetherView.findViewById(R.id.currentWeatherDayTv);
        currentWeatherTemp = (TextView) wetherView.findViewById(R.id.currentWeatherTemp);
        currentWeatherIv = (ImageView) wetherView.findViewById(R.id.currentWeatherIv);
        currentWeatherUnit = (TextView) wetherView.findViewById(R.id.currentWeatherUnit);

        weatherDay2NameTv = (TextView) wetherView.findViewById(R.id.weatherDay2NameTv);
        weatherDay2TempTv = (TextView) wetherView.findViewById(R.id.weatherDay2TempTv);
        weatherDay2Iv = (ImageView) wetherView.findViewById(R.id.weatherDay2Iv);
        weatherDay2Layout = (LinearLayout) wetherView.findViewById(R.id.weatherDay2LL);

        weatherDay3NameTv = (TextView) wetherView.findViewById(R.id.weatherDay3NameTv);
        weatherDay3TempTv = (TextView) wetherView.findViewById(R.id.weatherDay3TempTv);
        weatherDay3Iv = (ImageView) wetherView.findViewById(R.id.weatherDay3Iv);
        weatherDay3Layout = (LinearLayout) wetherView.findViewById(R.id.weatherDay3LL);

        weatherDay4NameTv = (TextView) wetherView.findViewById(R.id.weatherDay4NameTv);
        weatherDay4TempTv = (TextView) wetherView.findViewById(R.id.weatherDay4TempTv);
        weatherDay4Iv = (ImageView) wetherView.findViewById(R.id.weatherDay4Iv);
        weatherDay4Layout = (LinearLayout) wetherView.findViewById(R.id.weatherDay4LL);

        weatherDay5NameTv = (TextView) wetherView.findViewById(R.id.weatherDay5NameTv);
        weatherDay5TempTv = (TextView) wetherView.findViewById(R.id.weatherDay5TempTv);
        weatherDay5Iv = (ImageView) wetherView.findViewById(R.id.weatherDay5Iv);
        weatherDay5Layout = (LinearLayout) wetherView.findViewById(R.id.weatherDay5LL);

        weatherDay6NameTv = (TextView) wetherView.findViewById(R.id.weatherDay6NameTv);
        weatherDay6TempTv = (TextView) wetherView.findViewById(R.id.weatherDay6TempTv);
        weatherDay6Iv = (ImageView) wetherView.findViewById(R.id.weatherDay6Iv);
        weatherDay6Layout = (LinearLayout) wetherView.findViewById(R.id.weatherDay6LL);

        weatherDay7NameTv = (TextView) wetherView.findViewById(R.id.weatherDay7NameTv);
        weatherDay7TempTv = (TextView) wetherView.findViewById(R.id.weatherDay7TempTv);
        weatherDay7Iv = (ImageView) wetherView.findViewById(R.id.weatherDay7Iv);
        weatherDay7Layout = (LinearLayout) wetherView.findViewById(R.id.weatherDay7LL);

        // Order of steps: fill the weather data, start or refresh the progress widget, apply
        // fonts, then attach the view to the pager and pass it to AppUtils.postToView.
        bindWeather();
        showWeatherProgress();
        applyTypefaces();
        ((ViewPager) container).addView(wetherView);
        AppUtils.postToView(wetherView);
        return wetherView;
    }

    /**
     * Colours the whole of mHighlightedText orange. It also gives the number typeface to
     * everything after the first replaceString.length() characters. With the empty replaceString
     * used in createSubscriptionView, the number typeface covers the whole text.
     */
    private void setHighlightedText2(String content, String mHighlightedText, TextView textView, String replaceString) {
        Spannable word = new SpannableString(mHighlightedText);

        word.setSpan(new CustomTypefaceSpan("", NetworkUtils.numberTypeface), replaceString.length(), mHighlightedText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        word.setSpan(new ForegroundColorSpan(AppUtils.getColor2(R.color.orange)), 0, mHighlightedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(word);
    }


    /**
     * Fetches the campaigns for the FEATURED tab. For one brand it inserts a new blank Campaign at
     * index 0 so that position 0 becomes the weather dashboard, which requires the returned list
     * to be non-null and modifiable. notifyDataSetChanged then lets the pager requery getCount.
     */
    private void loadOffers(String sourceTab, String category) {
        this.offers = offerRepository.getCampaignsFor(AppUtils.HomeTab.FEATURED);
        if (BrandConfig.getBrand() == BrandConfig.Brand.ROAMFREE) {
            offers.add(0, new CatalogData.Campaign());
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the compact page for a reward campaign that is not pending. The first content
     * supplies tag line, name and icon, with the "<type>" placeholder in the icon URL replaced by
     * "small". The button shows the action text for non-rewards. A reward with partial contents
     * shows an open icon for one brand and the claim text for the others, and any other reward
     * shows its reward text.
     */
    private View createFeaturedAppView(View container, int position, CatalogData.Campaign offer) {

        View appView = inflater.inflate(R.layout.featured_offer_reward_list_app, null);
        ImageView iconIv = (ImageView) appView.findViewById(R.id.iv_app_icon);
        TextView categoryTv = (TextView) appView.findViewById(R.id.cat_text);
        TextView appNameTv = (TextView) appView.findViewById(R.id.tv_appname);
        Button featured_offer_title_button = (Button) appView.findViewById(R.id.featured_offer_title_button);
        ImageButton imgLayout = (ImageButton) appView.findViewById(R.id.featured_offer_title_open_btn);
        RelativeLayout openBtn = (RelativeLayout) appView.findViewById(R.id.featured_sponsored_reward_open_btn);
        if (offer != null) {
            CatalogData.Content content = offer.getFirstContent();
            if (content != null) {
                categoryTv.setText(content.getTagLine());
                ImageLoaderHelper.loadImage(content.getIconUrl().replace("<type>", "small"), iconIv);
                appNameTv.setText(content.getName());
            }
        }
        if (!offer.isRewardCampaign()) {
            featured_offer_title_button.setText(offers.get(position).getActionText());
        } else {
            if (offer.hasPartialContents()) {
                if (BrandConfig.getBrand().equals(BrandConfig.Brand.ZRONET)) {
                    imgLayout.setVisibility(View.VISIBLE);
                    featured_offer_title_button.setVisibility(View.GONE);
                    imgLayout.setImageResource(DrawableIds.offer_open_icon);
                } else {
                    imgLayout.setVisibility(View.GONE);
                    featured_offer_title_button.setVisibility(View.VISIBLE);
                    featured_offer_title_button.setText(AppUtils.getStringResource(ResourceIds.claim_offer_text));
                }

            } else {
                featured_offer_title_button.setText(offers.get(position).getRewardText());
            }
        }
        // Same object as offer, since instantiateItem passes offers.get(position).
        final CatalogData.Campaign campaign = offers.get(position);
        ((ViewPager) container).addView(appView);

        // The whole page and the open area both get listener objects bound to this adapter and
        // campaign. The open area also carries its position in the whole_item tag.
        appView.setOnClickListener(new OfferItemClickListener(this, campaign));
        openBtn.setTag(R.id.whole_item, position);
        openBtn.setOnClickListener(new OfferActionClickListener(this, campaign));
        categoryTv.setTypeface(NetworkUtils.bodyTypeface);
        appNameTv.setTypeface(NetworkUtils.captionTypeface);
        featured_offer_title_button.setTypeface(NetworkUtils.symbolTypeface);
        return appView;
    }

    /**
     * Must be called before a click reaches the non-partial branch of handleOfferClick, because
     * that branch writes source into the intent.
     */
    public void setSourceKeyAndTab(String sourceKey, AppUtils.HomeTab source) {
        this.source = source;
        this.sourceKey = sourceKey;
    }

    /**
     * Fills the dashboard widgets from WeatherManager. If location services are off or there is no
     * location info, only the welcome text is set, and the method returns because days stays null.
     * Otherwise it builds the city greeting and fills the current-day block from forecast index 0
     * and four smaller slots from indexes 1 to 4.
     */
    public void bindWeather() {
        LocationInfo location = WeatherManager.getInstance().getWeatherInfo();
        List<WeatherManager.DayForecast> days = null;
        int size = 0;

        if (!sdk.common.ui.util.AppUtils.isLocationEnabled(activity) || location == null) {
            welcomeCityTv.setText(ResourceIds.welcome_abroad);
        } else {

            // The timeZone field supplies the place name. A trailing "united states" part is
            // shortened: "Austin, TX, United States" splits into three parts, the trimmed last
            // part matches, it becomes " US", and rejoining with commas gives "Austin, TX, US".
            String city = location.timeZone;
            if (!TextUtils.isEmpty(city) && city.toLowerCase().contains("united states")) {
                String[] parts = city.split(",");
                if (parts.length >= 2 && "united states".equalsIgnoreCase(parts[parts.length - 1].trim())) {
                    parts[parts.length - 1] = " US";
                }
                city = AppUtils.joinWithSeparator(parts, ",");

            }
            String welcomeCity = AppUtils.getStringResource(ResourceIds.welcome_to) + AppUtils.getStringResource(ResourceIds
                    .space) + city;

            // Greetings longer than 29 characters switch to the smaller welcome_to_city_size
            // dimension, applied in pixels. Shorter greetings keep the layout's size.
            if (welcomeCity.length() > 29) {
                welcomeCityTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.welcome_to_city_size));
            }
            // A null timeZone shows a fallback string instead of the built greeting: "welcome
            // abroad" for one brand, the "refreshing weather" text for the others.
            welcomeCityTv.setText(location.timeZone == null ? AppUtils.getStringResource(BrandConfig.getBrand() == BrandConfig.Brand.ROAMFREE ? ResourceIds.welcome_abroad : ResourceIds.refreshing_weather_info) : welcomeCity);

            days = WeatherManager.getInstance().getForecasts();
            size = days.size();
        }
        if (days == null) {
            return;
        }
        // Index 0 is today: day name plus day of month, the temperature, and a Celsius (U+2103) or
        // Fahrenheit (U+2109) sign chosen by the user's unit setting.
        if (size > 0) {
            this.currentWeatherDayTv.setText(days.get(0).dayName + " " + days.get(0).dayOfMonth);
            currentWeatherTemp.setText("" + days.get(0).getTemperature());
            this.currentWeatherUnit.setText(" " + (AppUtils.isTemperatureInCelsius() ? "\u2103" : "\u2109"));
            ImageLoaderHelper.loadImage(days.get(0).iconCode, currentWeatherIv);
        }
        // Each later slot shows the short day name, the temperature followed by a degree sign, and
        // an icon. With 3 forecasts, slots two and three are visible and slots four and five are
        // GONE.
        if (size > 1) {
            weatherDay2Layout.setVisibility(View.VISIBLE);
            weatherDay2NameTv.setText(days.get(1).shortDayName);
            weatherDay2TempTv.setText(days.get(1).getTemperature() + " \u00b0");
            ImageLoaderHelper.loadImage(days.get(1).iconCode, weatherDay2Iv);
        } else {
            weatherDay2Layout.setVisibility(View.GONE);
        }
        if (size > 2) {
            weatherDay3Layout.setVisibility(View.VISIBLE);
            weatherDay3NameTv.setText(days.get(2).shortDayName);
            weatherDay3TempTv.setText(days.get(2).getTemperature() + " \u00b0");
            ImageLoaderHelper.loadImage(days.get(2).iconCode, weatherDay3Iv);
        } else {
            weatherDay3Layout.setVisibility(View.GONE);
        }
        if (size > 3) {
            weatherDay4Layout.setVisibility(View.VISIBLE);
            weatherDay4NameTv.setText(days.get(3).shortDayName);
            weatherDay4TempTv.setText(days.get(3).getTemperature() + " \u00b0");
            ImageLoaderHelper.loadImage(days.get(3).iconCode, weatherDay4Iv);
        } else {
            weatherDay4Layout.setVisibility(View.GONE);
        }
        if (size > 4) {
            weatherDay5Layout.setVisibility(View.VISIBLE);
            weatherDay5NameTv.setText(days.get(4).shortDayName);
            weatherDay5TempTv.setText(days.get(4).getTemperature() + " \u00b0");
            ImageLoaderHelper.loadImage(days.get(4).iconCode, weatherDay5Iv);
        } else {
            weatherDay5Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the page for every non-reward campaign. The steps run in this order: set default
     * visibilities; choose the action control by web-offer flag and brand; fill name, icons and
     * promo texts according to the usage limit; add the sponsor strip; for usage-tracked
     * campaigns, replace the action with usage statistics and the end date. Later blocks override
     * visibilities set by earlier ones, so block order decides what is finally shown.
     */
    private View createSubscriptionView(View container, int position, CatalogData.Campaign offer) {

        View appView = inflater.inflate(R.layout.featured_offer_subscription, null);

        final AnimatedImageView iconAnimIv = (AnimatedImageView) appView.findViewById(R.id.iv_app_icon);
        ImageView iconIv = (ImageView) appView.findViewById(R.id.image1);
        LinearLayout suffixLayout = (LinearLayout) appView.findViewById(R.id.parent_ll);
        TextView categoryTv = (TextView) appView.findViewById(R.id.cat_text);
        TextView promoTxt = (TextView) appView.findViewById(R.id.featured_promo_text);
        TextView appNameTv = (TextView) appView.findViewById(R.id.tv_appname);
        ImageButton imgLayout = (ImageButton) appView.findViewById(R.id.feature_subscription_image_btn);
        Button featured_subscription_button = (Button) appView.findViewById(R.id.feature_subscription_txt_btn);
        Button featured_purchase_button = (Button) appView.findViewById(R.id.feature_subscription_btn);
        TextView usesDateInfo = (TextView) appView.findViewById(R.id.uses_date_info_tv);
        ProgressBar usedProgressBar = (ProgressBar) appView.findViewById(R.id.app_usage_progress);
        LinearLayout statisContainer = (LinearLayout) appView.findViewById(R.id.uses_statistic_container_LL);
        TextView usedText = (TextView) appView.findViewById(R.id.used_text_tv);
        ProgressBar appusageProgresbar = (ProgressBar) appView.findViewById(R.id.app_usage_progress);
        RelativeLayout statisticLayout = (RelativeLayout) appView.findViewById(R.id.statistic_container_RL);
        View line = appView.findViewById(R.id.line);
        TextView statistcTextView = (TextView) appView.findViewById(R.id.uses_statistic_tv);
        final ImageView info_iv = (ImageView) appView.findViewById(R.id.info_imageView);

        final ImageView overpass = (ImageView) appView.findViewById(R.id.featured_overpass_icon);
        TextView dateExpTv = (TextView) appView.findViewById(R.id.featured_unlimited_use_tv1);
        TextView offerTxt = (TextView) appView.findViewById(R.id.featured_unlimited_use_tv);
        TextView generic_sponsoredlogo_tv;
        LinearLayout generic_sponser_by_container = (LinearLayout) appView.findViewById(R.id.generic_sponser_by_container);
        TextView generic_sponsoredby_tv = (TextView) appView.findViewById(R.id.generic_sponsoredby_tv);
        generic_sponsoredlogo_tv = (TextView) appView.findViewById(R.id.generic_offer_sponsoredlogo_tv);
        // Limits the sponsor name to one line, ending with an ellipsis when it is too long.
        generic_sponsoredlogo_tv.setEllipsize(TextUtils.TruncateAt.END);
        generic_sponsoredlogo_tv.setMaxLines(1);
        ImageView generic_app_icon_iv = (ImageView) appView.findViewById(R.id.generic_offer_sponsoredlogo_iv);
        TextView tv_appname = appNameTv;

        Button open_btn_overpass = (Button) appView.findViewById(R.id.featured_campaign_title_button);
        Button open_btn_overpass_premium = (Button) appView.findViewById(R.id.featured_campaign_title_button_active);
        Button claim_btn_for_unlimited_offer = (Button) appView.findViewById(R.id.claim_btn_for_unlimited_offer);

        TextView promoValueTextView = (TextView) appView.findViewById(R.id.promovaluetext);
        LinearLayout webviewLayout = (LinearLayout) appView.findViewById(R.id.webview_button_layout);
        TextView webview_open_tv = (TextView) appView.findViewById(R.id.webview_open_tv);
        ImageView webViewIcon = (ImageView) appView.findViewById(R.id.webview_link_icon);

        offer.isUsageTracked();
        // Sizes the sponsor logo to a 30dp square, converted to pixels for the current screen
        // density.
        int imgWidth = AppUtils.dpToPx(30.0F, AppContext.getContext());
        offer.isUsageTracked();
        int imgHeight = AppUtils.dpToPx(30.0F, AppContext.getContext());
        generic_app_icon_iv.getLayoutParams().width = imgWidth;
        generic_app_icon_iv.getLayoutParams().height = imgHeight;
        // Defaults before branching: no overpass badge, offer text visible, web-view button
        // hidden.
        overpass.setVisibility(View.GONE);
        offerTxt.setVisibility(View.VISIBLE);
        webviewLayout.setVisibility(View.GONE);
        // Read once here. When false, unlimited campaigns that are neither in-app nor web show a
        // claim button, and the tracked-usage badge is hidden for such offers.
        boolean isSubscriptionSupported = preferences.getBooleanValue(PreferenceHelper.PrefKey.IS_SUBSCRIPTION_SUPPORTED, true);
        // Web offers hide the image button. One brand shows a text button labelled with the caps
        // "get" string; other brands show the web-view layout with an initial-capitals "open". Any
        // promo text is rendered from HTML.
        if (offer.isWebOffer()) {
            imgLayout.setVisibility(View.GONE);
            featured_subscription_button.setVisibility(View.GONE);
            if (BrandConfig.isMobifonego()) {
                webviewLayout.setVisibility(View.GONE);
                featured_subscription_button.setVisibility(View.VISIBLE);
                featured_subscription_button.setText(AppUtils.getStringResource(ResourceIds.caps_get));

            } else {
                featured_subscription_button.setVisibility(View.GONE);
                webviewLayout.setVisibility(View.VISIBLE);
                webview_open_tv.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
            }
            if (!TextUtils.isEmpty(offer.getPromoText())) {
                promoTxt.setVisibility(View.VISIBLE);
                promoTxt.setText(Html.fromHtml(offer.getPromoText()));
            } else {
                promoTxt.setVisibility(View.GONE);
            }
        } else {
            // Non-web offers: two brands use a text button reading "start" for in-app offers and
            // "get" otherwise. Other brands show an image button whose drawable depends on in-app
            // status or operator matching.
            webviewLayout.setVisibility(View.GONE);
            if (BrandConfig.isMobifonego() || BrandConfig.isMyData()) {
                imgLayout.setVisibility(View.GONE);
                featured_subscription_button.setVisibility(View.VISIBLE);
                featured_subscription_button.setText(AppUtils.getStringResource(offer.isInAppOffer() ? ResourceIds.start : ResourceIds.caps_get));
            } else {
                featured_subscription_button.setVisibility(View.GONE);
                imgLayout.setVisibility(View.VISIBLE);
                imgLayout.setImageResource(offer.isInAppOffer() || config.isAttOperatorMatching(preferences) ? DrawableIds.get_overpass : DrawableIds.get_overpass_trial);
            }
        }
        final CatalogData.Content content;

        if (offer != null) {
            content = offer.getFirstContent();
            if (content != null) {
                // Several contents are listed by name. Each name is followed by ", ", then the
                // character two from the end is removed. For names A and B the builder holds "A,
                // B, " (6 characters); deleteCharAt(4) removes the final comma, giving "A, B "
                // with a trailing space. A single content shows its tag line instead.
                if (offer.getContentItems().size() > 1) {
                    StringBuilder sb = new StringBuilder();
                    for (CatalogData.Content item : offer.getContentItems()) {
                        sb.append(item.getName()).append(", ");
                    }
                    categoryTv.setText(sb.deleteCharAt(sb.length() - 2).toString());
                } else {
                    categoryTv.setText(content.getTagLine());
                }

                // A usage limit of -1 marks an unlimited campaign. Premium, purchase and claim
                // buttons start hidden. The claim button comes back only when subscriptions are
                // unsupported and the offer is neither in-app nor web, and then it replaces the
                // other action controls.
                if (offer.getUsageLimit() == -1) {
                    open_btn_overpass_premium.setVisibility(View.GONE);
                    featured_purchase_button.setVisibility(View.GONE);
                    claim_btn_for_unlimited_offer.setVisibility(View.GONE);
                    if (!isSubscriptionSupported && !offer.isInAppOffer() && !offer.isWebOffer()) {
                        claim_btn_for_unlimited_offer.setVisibility(View.VISIBLE);
                        imgLayout.setVisibility(View.GONE);
                        featured_subscription_button.setVisibility(View.GONE);
                        if (BrandConfig.getBrand().equals(BrandConfig.Brand.ZRONET)) {
                            claim_btn_for_unlimited_offer.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.offer_open_icon, 0, 0, 0);
                            claim_btn_for_unlimited_offer.setText("");
                        } else {
                            claim_btn_for_unlimited_offer.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.active_button_orange_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
                        }
                    }
                    open_btn_overpass.setVisibility(View.GONE);
                    String offersTxt;
                    offerTxt.setAllCaps(true);
                    // In-app offers cycle through the used contents' names in the animated icon
                    // and use the seasonal promo text. Other offers show a static icon and a price
                    // line that buildStrikethroughText builds from currency, amount and promo
                    // text.
                    if (offer.isInAppOffer()) {
                        iconAnimIv.setVisibility(View.VISIBLE);
                        iconIv.setVisibility(View.GONE);
                        iconAnimIv.setImageList(offer.getUsedContentNames());
                        if (!TextUtils.isEmpty(offer.getSeasonalPromo())) {
                            promoTxt.setVisibility(View.VISIBLE);
                            promoTxt.setText(Html.fromHtml(offer.getSeasonalPromo()));
                        } else {
                            promoTxt.setVisibility(View.GONE);
                        }
                        iconAnimIv.startAnimation();
                        promoValueTextView.setVisibility(View.GONE);
                    } else {
                        String priceText = offer.getPromoCurrency();
                        String price = offer.getPromoAmount();
                        Spannable promoTextSpan = sdk.common.ui.util.AppUtils.buildStrikethroughText(priceText, price,
                                offer.getPromoText());

                        if (!TextUtils.isEmpty(promoTextSpan)) {
                            promoValueTextView.setPadding(0, AppContext.getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.dp_size_2), 0, 0);
                            promoValueTextView.setText(promoTextSpan);
                            promoValueTextView.setVisibility(View.VISIBLE);
                        } else {
                            promoValueTextView.setVisibility(View.GONE);
                        }

                        // Web offers keep the promo text set earlier; all other offers hide it
                        // here.
                        if (!offer.isWebOffer()) {
                            promoTxt.setVisibility(View.GONE);
                        }

                        iconAnimIv.setVisibility(View.GONE);
                        iconAnimIv.stopAnimation();
                        iconIv.setVisibility(View.VISIBLE);
                        ImageLoaderHelper.loadImage(content.getIconUrl().replace("<type>", "small"), iconIv);
                    }
                    if (offer.isInAppOffer()) {
                        dateExpTv.setVisibility(View.GONE);
                        String titleStr = offer.getTitle();
                        tv_appname.setText(titleStr);
                    } else {
                        // A duration other than -1 adds an upper-case line built from the
                        // for_x_minutes string, with the duration formatted by DateTimeUtils. A
                        // duration of -1 hides the line.
                        if (offer.getDuration() != -1) {
                            dateExpTv.setVisibility(View.VISIBLE);
                            offersTxt = String.format(AppUtils.getStringResource(ResourceIds.for_x_minutes), DateTimeUtils.formatDuration(offer
                                    .getDuration(), " ", " ", AppContext.getContext()));
                            dateExpTv.setText(TextFormatter.format(offersTxt, TextFormatter.CaseType.UPPER_CASE));
                        } else {
                            dateExpTv.setVisibility(View.GONE);
                        }
                        // Web offers take the campaign name; other offers take the first content's
                        // name.
                        String nameStr = offer.isWebOffer() ? offer.getName() : offer.getFirstContent().getName();
                        tv_appname.setText(nameStr);
                    }
                } else {
                    // Limited campaigns. This branch runs for non-web offers and for web offers
                    // whose limit is below -1. It shows the price line and seasonal promo, plus an
                    // open button whose label is an icon, a usage-formatted string or the action
                    // text, depending on brand.
                    if (!offer.isWebOffer() || offer.getUsageLimit() <= -1) {
                        String priceText = offer.getPromoCurrency();
                        String price = offer.getPromoAmount();
                        Spannable promoTextSpan = sdk.common.ui.util.AppUtils.buildStrikethroughText(priceText, price, offer.getPromoText());
                        if (!TextUtils.isEmpty(promoTextSpan)) {
                            promoValueTextView.setText(promoTextSpan);
                            promoValueTextView.setPadding(0, 0, 0, 0);
                            promoValueTextView.setVisibility(View.VISIBLE);
                        } else {
                            promoValueTextView.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(offer.getSeasonalPromo())) {
                            promoTxt.setVisibility(View.VISIBLE);
                            promoTxt.setText(Html.fromHtml(offer.getSeasonalPromo()));
                        } else {
                            if (!offer.isWebOffer()) {
                                promoTxt.setVisibility(View.GONE);
                            }
                        }
                        dateExpTv.setVisibility(View.GONE);
                        if (BrandConfig.isMobifonego() || BrandConfig.isMyData()) {
                            offerTxt.setVisibility(View.VISIBLE);
                        } else {
                            offerTxt.setVisibility(View.GONE);
                        }
                        imgLayout.setVisibility(View.GONE);
                        featured_subscription_button.setVisibility(View.GONE);
                        open_btn_overpass.setVisibility(View.VISIBLE);
                        if (BrandConfig.getBrand().equals(BrandConfig.Brand.ZRONET)) {
                            open_btn_overpass.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.offer_open_icon, 0, 0, 0);
                            open_btn_overpass.setText("");
                        } else if (BrandConfig.isMobifonego()) {
                            open_btn_overpass.setText(String.format(AppUtils.getStringResource(ResourceIds.sponsored_offer_usage), offers.get(position).getUsageText()));
                        } else {
                            open_btn_overpass.setText(offers.get(position).getActionText());
                        }

                        iconAnimIv.setVisibility(View.GONE);
                        iconAnimIv.stopAnimation();
                        iconIv.setVisibility(View.VISIBLE);
                        ImageLoaderHelper.loadImage(content.getIconUrl().replace("<type>", "small"), iconIv);
                        String titleStr = offer.isWebOffer() ? offer.getName() : content.getName();
                        tv_appname.setText(titleStr);
                    } else {
                        open_btn_overpass_premium.setVisibility(View.GONE);
                        featured_purchase_button.setVisibility(View.GONE);
                        open_btn_overpass.setVisibility(View.GONE);
                        String priceText = offer.getPromoCurrency();
                        String price = offer.getPromoAmount();
                        Spannable promoTextSpan = sdk.common.ui.util.AppUtils.buildStrikethroughText(priceText, price, offer.getPromoText());
                        if (!TextUtils.isEmpty(promoTextSpan)) {
                            promoValueTextView.setPadding(0, AppContext.getContext().getResources().getDimensionPixelSize
                                    (R.dimen.dp_size_2), 0, 0);
                            promoValueTextView.setText(promoTextSpan);
                            promoValueTextView.setVisibility(View.VISIBLE);
                        } else {
                            promoValueTextView.setVisibility(View.GONE);
                        }
                        iconAnimIv.setVisibility(View.GONE);
                        iconAnimIv.stopAnimation();
                        iconIv.setVisibility(View.VISIBLE);
                        ImageLoaderHelper.loadImage(content.getIconUrl().replace("<type>", "small"), iconIv);
                        String uesStatics = offer.getUsageSummary();
                        offerTxt.setAllCaps(false);
                        offerTxt.setText(uesStatics);

                        dateExpTv.setVisibility(View.GONE);
                        if (offer.getDuration() != -1) {
                            String offersTxt = String.format(AppUtils.getStringResource(ResourceIds.for_x_minutes), DateTimeUtils.formatDuration(offer
                                    .getDuration(), " ", " ", AppContext.getContext()));
                            dateExpTv.setText(TextFormatter.format(offersTxt, TextFormatter.CaseType.UPPER_CASE));
                        }

                        String nameStr = offer.isWebOffer() ? offer.getName() : offer.getFirstContent().getName();
                        tv_appname.setText(nameStr);

                        if (BrandConfig.getBrand().equals(BrandConfig.Brand.ZRONET)) {
                            open_btn_overpass.setVisibility(View.VISIBLE);
                            featured_subscription_button.setVisibility(View.GONE);
                            open_btn_overpass.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.offer_open_icon, 0, 0, 0);
                            open_btn_overpass.setText("");

                        } else {
                            open_btn_overpass.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // Sponsored campaigns get a 170dp body and the sponsor strip in place of the divider;
        // unsponsored ones get 150dp with the divider. The display mode picks the name with a
        // default logo, a logo image loaded from getRewardDescription(), or both. Any other mode
        // hides the strip.
        if (offer.hasSponsor()) {
            int Height = AppUtils.dpToPx(170.0F, AppContext.getContext());
            suffixLayout.getLayoutParams().height = Height;
            line.setVisibility(View.GONE);
            generic_sponser_by_container.setVisibility(View.VISIBLE);
            if (offer.getSponsorDisplay() == DisplayMode.NAME) {
                generic_sponsoredlogo_tv.setVisibility(View.VISIBLE);
                generic_app_icon_iv.setVisibility(View.VISIBLE);
                generic_app_icon_iv.setImageResource(DrawableIds.sponsored_by_default_logo);
                setUnderlinedText(offer.getStoreUrl(), offer.getSponsorName(), generic_sponsoredlogo_tv);
            } else if (offer.getSponsorDisplay() == DisplayMode.LOGO) {
                ImageLoaderHelper.loadImage(offer.getRewardDescription().replace("<type>", "small"), generic_app_icon_iv);
                generic_app_icon_iv.setVisibility(View.VISIBLE);
                generic_sponsoredlogo_tv.setVisibility(View.GONE);
            } else if (offer.getSponsorDisplay() == DisplayMode.BOTH) {
                generic_app_icon_iv.setVisibility(View.VISIBLE);
                generic_sponsoredlogo_tv.setVisibility(View.VISIBLE);
                setUnderlinedText(offer.getStoreUrl(), offer.getSponsorName(), generic_sponsoredlogo_tv);
                ImageLoaderHelper.loadImage(offer.getRewardDescription().replace("<type>", "small"), generic_app_icon_iv);
            } else {
                generic_sponser_by_container.setVisibility(View.GONE);
            }
        } else {
            int Height = AppUtils.dpToPx(150.0F, AppContext.getContext());
            suffixLayout.getLayoutParams().height = Height;
            line.setVisibility(View.VISIBLE);
            generic_sponser_by_container.setVisibility(View.GONE);
        }
        // Sponsor click handlers are attached even when the sponsor strip is hidden.
        setSponsoredClick(generic_sponsoredlogo_tv, offer.getStoreUrl());
        setSponsoredClick(generic_app_icon_iv, offer.getStoreUrl());

        // The condition is true exactly when isUsageTracked() is true, since the first conjunct
        // already requires it. Tracked campaigns drop the action buttons and show the statistics
        // area, the info icon and the end date.
        if (offer.isSubscribed() && offer.isUsageTracked() || offer.isUsageTracked()) {
            dateExpTv.setVisibility(View.GONE);
            imgLayout.setVisibility(View.GONE);
            featured_subscription_button.setVisibility(View.GONE);
            claim_btn_for_unlimited_offer.setVisibility(View.GONE);
            webviewLayout.setVisibility(View.GONE);
            info_iv.setVisibility(View.VISIBLE);
            statisticLayout.setVisibility(View.VISIBLE);
            String date = "";
            String months = "";

            // When an end time exists (-1 means none), date is the elapsed text from serverTime to
            // the end timestamp, parsed in ISO-8601 UTC form with milliseconds. months is the
            // ends_in_days_Overpass string formatted with that text and the long date.
            if (offer.getEndMillis() != -1) {
                String endString = activity.getResources().getString(ResourceIds.ends_in_days_Overpass);
                date = DateTimeUtils.getElapsedText(serverTime, offer.getEndTimeText(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " ", ",", activity, true);
                months =
                        String.format(endString, date, DateTimeUtils.formatParsedTime(offer.getEndTimeText(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateFormats.DATE_LONG, false, false));
            }

            if (offer.getEndMillis() != -1) {
                usesDateInfo.setVisibility(View.VISIBLE);
                String fixedText = AppUtils.getStringResource(ResourceIds.ends_in) + " ";
                // The highlighted text is months. With the empty replaceString, both the number
                // typeface and the orange colour cover all of it.
                setHighlightedText2(fixedText + date, months, usesDateInfo, "");
            } else {
                usesDateInfo.setVisibility(View.GONE);
                usesDateInfo.setText("");
            }
            // Unlimited tracked campaigns show the overpass badge, the purchase button and
            // optionally the usage meter. The badge is hidden only for tracked non-in-app offers
            // that are web offers or lack subscription support. Otherwise it uses the active or
            // trial image according to operator matching.
            if (offer.getUsageLimit() == -1) {
                overpass.setVisibility(View.VISIBLE);
                featured_purchase_button.setVisibility(View.VISIBLE);
                offerTxt.setVisibility(View.VISIBLE);
                if (!offer.isInAppOffer() && offer.isUsageTracked()) {
                    if (!offer.isWebOffer() && isSubscriptionSupported) {
                        overpass.setVisibility(View.VISIBLE);
                        if (config.isAttOperatorMatching(preferences)) {
                            overpass.setImageResource(DrawableIds.overpass_active);
                        } else {
                            overpass.setImageResource(DrawableIds.overpass_trial_active);
                        }
                    } else {
                        overpass.setVisibility(View.GONE);
                    }
                } else {
                    overpass.setVisibility(View.VISIBLE);
                    overpass.setImageResource(DrawableIds.overpass_active);
                }
                setSubscriptionButton(featured_purchase_button, offer, webviewLayout);
                if (preferences.getBooleanValue(PreferenceHelper.PrefKey.SHOW_USAGE_METER, true)) {
                    usedText.setVisibility(View.VISIBLE);
                    statisContainer.setVisibility(View.VISIBLE);
                    usedProgressBar.setVisibility(View.GONE);
                    usesDateInfo.setTextColor(activity.getResources().getColor(R.color.orange));
                    // Percent used, by integer division: 250 used of 1000 gives 25. A zero limit
                    // gives 0 instead of dividing. The text after the slash is the "unlimited"
                    // string, because the limit here is -1.
                    long progress = offer.getUsageLimit() == 0 ? 0 : offer.getTotalUsage() * 100 / offer
                            .getUsageLimit();

                    usedProgressBar.setVisibility(View.GONE);
                    setProgressValue(appusageProgresbar, (int) progress);
                    DataUnitConverter.FormattedSize formattedSize =
                            DataUnitConverter.formatBytes(offer.getTotalUsage(), AppUtils.getStringResource(ResourceIds.space), true, false, TextFormatter.CaseType.NO_FORMATTING);
                    statistcTextView.setText(offer.getUsageLimit() == -1 ? formattedSize.getText() +
                            "/" + resources.getString(ResourceIds.unlimited) :
                            formattedSize.getText() + "/" + offer.getUsageText());
                } else {
                    statistcTextView.setVisibility(View.GONE);
                    statisContainer.setVisibility(View.GONE);
                    usedProgressBar.setVisibility(View.GONE);
                }

                // A status record can override end-date visibility. This runs after the date text
                // is set, so it has the final say.
                if (offer.getStatusInfo() != null) {
                    if (offer.getStatusInfo().hideEndDate) {
                        usesDateInfo.setVisibility(View.GONE);
                    } else {
                        usesDateInfo.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Limited tracked campaigns show the premium open button, labelled by
                // setSubscriptionButton, and the usage meter. Limits other than -1 update the
                // meter without checking the preference.
                open_btn_overpass_premium.setVisibility(View.VISIBLE);
                open_btn_overpass.setVisibility(View.GONE);
                overpass.setVisibility(View.GONE);
                featured_purchase_button.setVisibility(View.GONE);
                offerTxt.setVisibility(View.GONE);
                setSubscriptionButton(open_btn_overpass_premium, offer, webviewLayout);
                if (offer.getUsageLimit() == -1) {
                    if (preferences.getBooleanValue(PreferenceHelper.PrefKey.SHOW_USAGE_METER, true)) {
                        updateUsageMeter(usesDateInfo, offer, appusageProgresbar, statisContainer, statistcTextView);
                    }
                } else {
                    updateUsageMeter(usesDateInfo, offer, appusageProgresbar, statisContainer, statistcTextView);
                }

                if (offer.getStatusInfo() != null) {
                    if (offer.getStatusInfo().hideEndDate) {
                        usesDateInfo.setVisibility(View.GONE);
                    } else {
                        usesDateInfo.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Untracked campaigns hide the statistics area. Two brands set the offer text to a
            // free-data label, worded by in-app, unlimited or limited status; web and reward
            // offers keep their earlier text.
            if (BrandConfig.isMobifonego() || BrandConfig.isMyData()) {
                if (offer.isInAppOffer()) {
                    offerTxt.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.free_data), TextFormatter.CaseType.UPPER_CASE));
                } else if (!offer.isWebOffer() && !offer.isRewardCampaign()) {
                    if (offer.getUsageLimit() == -1) {
                        offerTxt.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.get_free_data_in_without_duration), TextFormatter.CaseType.UPPER_CASE));
                    } else {
                        offerTxt.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.get_data_free), TextFormatter.CaseType.UPPER_CASE));
                    }
                }
            }
            info_iv.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            statisticLayout.setVisibility(View.GONE);
        }

        // Final info-icon rule, overriding earlier settings: web offers hide the icon and its
        // divider, and all others show it with a position tag and a detail listener.
        if (offer.isWebOffer()) {
            info_iv.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            info_iv.setVisibility(View.VISIBLE);
            info_iv.setTag(position);
            info_iv.setOnClickListener(new OfferDetailClickListener(this, offer));
        }
        // Listeners bind to the campaign at this position, which is the same object as offer.
        final CatalogData.Campaign campaign = offers.get(position);
        ((ViewPager) container).addView(appView);
        claim_btn_for_unlimited_offer.setOnClickListener(new OfferTitleClickListener(this, campaign));
        imgLayout.setOnClickListener(new OfferBadgeClickListener(this, campaign));
        featured_purchase_button.setOnClickListener(new OfferPurchaseClickListener(this, offer, campaign));
        suffixLayout.setOnClickListener(new OfferAreaClickListener(this, campaign));

        // One brand hides the offer and duration texts of web offers, and sets
        // dummy_featured_offer to INVISIBLE so it still keeps its space in the layout.
        switch (BrandConfig.getBrand()) {
            case ROAMFREE:
                if (offer.isWebOffer()) {
                    offerTxt.setVisibility(View.GONE);
                    dateExpTv.setVisibility(View.GONE);
                    appView.findViewById(R.id.dummy_featured_offer).setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
        categoryTv.setTypeface(NetworkUtils.bodyTypeface);
        tv_appname.setTypeface(NetworkUtils.captionTypeface);
        featured_purchase_button.setTypeface(NetworkUtils.symbolTypeface);
        featured_subscription_button.setTypeface(NetworkUtils.symbolTypeface);
        offerTxt.setTypeface(NetworkUtils.symbolTypeface);
        dateExpTv.setTypeface(NetworkUtils.symbolTypeface);
        promoTxt.setTypeface(NetworkUtils.symbolTypeface);
        usedText.setTypeface(NetworkUtils.numberTypeface);
        generic_sponsoredlogo_tv.setTypeface(NetworkUtils.symbolTypeface);
        generic_sponsoredby_tv.setTypeface(NetworkUtils.titleTypeface);
        usesDateInfo.setTypeface(NetworkUtils.symbolTypeface);
        open_btn_overpass.setTypeface(NetworkUtils.symbolTypeface);
        open_btn_overpass_premium.setTypeface(NetworkUtils.symbolTypeface);
        promoValueTextView.setTypeface(NetworkUtils.symbolTypeface);
        webview_open_tv.setTypeface(NetworkUtils.symbolTypeface);
        return appView;
    }

    /**
     * The URL travels on the view's tag under sponsored_url, so one listener class constructed
     * with only the adapter can serve every sponsor view.
     */
    private void setSponsoredClick(View view, String sponsoredUrl) {
        view.setTag(R.id.sponsored_url, sponsoredUrl);
        view.setOnClickListener(new SponsoredUrlClickListener(this));
    }

    /**
     * Underlines the whole sponsor name only when there is a URL to open. An empty or null URL
     * leaves plain text.
     */
    private void setUnderlinedText(String sponsoredUrl, String text, TextView view) {
        if (TextUtils.isEmpty(sponsoredUrl)) {
            view.setText(text);
        } else {
            SpannableString content = new SpannableString(text);
            content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            view.setText(content);
        }
    }
    /**
     * Reports the campaign id to SearchEventTracker as a click. openOffer and handleOfferClick
     * call this before navigating.
     */
    void trackOfferView(int campaignId) {
        SearchEventTracker tracker = SearchEventTracker.getInstance();
        tracker.onCampaignClicked(campaignId);
    }

    /**
     * Routes a click by campaign kind. A subscribed in-app offer opens the grayed-out purchase
     * screen while the repository is ready. Otherwise it launches the app, or shows a chooser
     * tooltip when there are several contents. Unsubscribed in-app offers open the detail screen.
     * Web offers go to openOfferDetail, usage-tracked offers launch content 0, and the rest open
     * the detail screen with campaign id, FEATURED tab and reward flag as extras.
     */
    void openOffer(View container, CatalogData.Campaign offer) {
        final CatalogData.Campaign campaign = offer;
        trackOfferView(campaign.getId());
        if (campaign.isInAppOffer()) {
            if (campaign.isSubscribed()) {
                if (offerRepository.isReady()) {
                    Intent detailviewIntent = new Intent(activity, PurchaseSubscriptionOfferGrayedOutActivity.class);
                    activity.startActivity(detailviewIntent);
                } else {
                    // launch the app
                    List<CatalogData.Content> availableAppContents = campaign.getContentItems();
                    if (availableAppContents != null && availableAppContents.size() > 1) {
                        // show the tooltip
                        showOfferTooltip(container, activity, campaign);
                    } else {
                        openOfferAt(campaign, 0);
                    }
                }
            } else {
                Intent detailviewIntent = new Intent(activity, OffersAndRewardDetailActivity.class);
                detailviewIntent.putExtra("campaignId", offer.getId());
                detailviewIntent.putExtra("from", AppUtils.HomeTab.FEATURED.toString());
                detailviewIntent.putExtra("isReward", offer.isRewardCampaign());
                activity.startActivity(detailviewIntent);
            }
        } else if (campaign.isWebOffer()) {
            openOfferDetail(campaign, activity);
        } else if (campaign.isUsageTracked()) {
            openOfferAt(campaign, 0);
        } else {
            Intent detailviewIntent = new Intent(activity, OffersAndRewardDetailActivity.class);
            detailviewIntent.putExtra("campaignId", offer.getId());
            detailviewIntent.putExtra("from", AppUtils.HomeTab.FEATURED.toString());
            detailviewIntent.putExtra("isReward", offer.isRewardCampaign());
            activity.startActivity(detailviewIntent);
        }
    }

    /**
     * Builds the page for pending reward campaigns. It fills icon and name from the first content,
     * sets up the sponsor row and claim button, and computes end-date texts. It then shows either
     * the sponsored partial-reward panel, with progress and an activate/open/install button, or
     * the normal reward panel, whose status text depends on the conversion model.
     */
    private View createAppListView(View container, int position, CatalogData.Campaign campaign) {

        View appView = inflater.inflate(R.layout.featured_offer_list_app_new, null);
        final AnimatedImageView iconIv = (AnimatedImageView) appView.findViewById(R.id.iv_app_icon);
        ImageView iconIv1 = (ImageView) appView.findViewById(R.id.image1);
        final TextView categoryTv = (TextView) appView.findViewById(R.id.cat_text);
        TextView appNameTv = (TextView) appView.findViewById(R.id.tv_appname);
        TextView sponsoredTv = (TextView) appView.findViewById(R.id.sponsored_text);
        TextView iconIv_tv = (TextView) appView.findViewById(R.id.sponsored_icon_text);
        ImageView iconIv_iv = (ImageView) appView.findViewById(R.id.sponsred_image);
        LinearLayout iconContainer = (LinearLayout) appView.findViewById(R.id.sonsored_container);
        TextView date = (TextView) appView.findViewById(R.id.uses_date_info_text);
        ImageView infoImage = (ImageView) appView.findViewById(R.id.info_image);
        Button claimAndInstallBtn = (Button) appView.findViewById(R.id.claimAndInstall);
        LinearLayout webviewLayout = (LinearLayout) appView.findViewById(R.id.webview_button_layout);
        Button claimAndInstallBtn_without_sponsor = (Button) appView.findViewById(R.id.claimAndInstall_without_sponsor);
        LinearLayout sponsored_reward_container = (LinearLayout) appView.findViewById(R.id.sponsored_reward_container);
        RelativeLayout reward_container = (RelativeLayout) appView.findViewById(R.id.reward_container);
        LinearLayout statisticContainer = (LinearLayout) appView.findViewById(R.id.uses_statistic_container);
        TextView usedText = (TextView) appView.findViewById(R.id.used_text);
        ProgressBar progressBar = (ProgressBar) appView.findViewById(R.id.app_usage_progressbar);
        TextView remainingText = (TextView) appView.findViewById(R.id.uses_statistic_text);
        RelativeLayout offerProgressBarLayout = (RelativeLayout) appView.findViewById(R.id.offer_progress_bar_container);
        TextView offerNameText = (TextView) appView.findViewById(R.id.offer_name_tv);
        TextView offerDescText = (TextView) appView.findViewById(R.id.offer_desc_tv);
        ProgressBar offerProgressbar = (ProgressBar) appView.findViewById(R.id.offer_progress_bar);
        TextView offerProgresstext = (TextView) appView.findViewById(R.id.used_tv);
        Button openBtn = (Button) appView.findViewById(R.id.openForSponsoredReward);
        TextView statusText = (TextView) appView.findViewById(R.id.status_tv);
        TextView progressStatusText = (TextView) appView.findViewById(R.id.progress_status_tv);
        TextView rewardClainedText = (TextView) appView.findViewById(R.id.claimed_on_tv);
        AnimatedImageView rewardIconIv = (AnimatedImageView) appView.findViewById(R.id.app_icon_iv_anim);
        final CatalogData.Content content = campaign.getFirstContent();
        if (content != null) {
            categoryTv.setText(content.getTagLine());
            // An unlimited campaign cycles through the used contents' names; otherwise a single
            // static icon is loaded with "<type>" replaced by "small".
            if (campaign.getUsageLimit() == -1) {
                iconIv.setVisibility(View.VISIBLE);
                iconIv1.setVisibility(View.GONE);
                iconIv.setImageList(campaign.getUsedContentNames());
                iconIv.startAnimation();
            } else {
                iconIv.setVisibility(View.GONE);
                iconIv.stopAnimation();
                iconIv1.setVisibility(View.VISIBLE);
                ImageLoaderHelper.loadImage(content.getIconUrl().replace("<type>", "small"), iconIv1);
            }
            appNameTv.setText(content.getName());
        }
        // Same element as the campaign argument, because instantiateItem passes
        // offers.get(position); the code reads from both names.
        final CatalogData.Campaign offer = offers.get(position);
        // With a sponsor, the sponsored claim button and sponsor row are used; without one, the
        // plain claim button. setSubscriptionButton labels both, but the reward branch below
        // relabels the plain button through updateButtonState.
        if (offer.hasSponsor()) {
            claimAndInstallBtn_without_sponsor.setVisibility(View.GONE);
            iconContainer.setVisibility(View.VISIBLE);
            claimAndInstallBtn.setVisibility(View.VISIBLE);
            setSubscriptionButton(claimAndInstallBtn, offer, webviewLayout);
            // Sponsor display mode: name only, logo only (loaded from getRewardDescription()), or
            // both. Any other mode hides the sponsor row; the "sponsored by" label is set only for
            // the three known modes.
            if (offer.getSponsorDisplay() == DisplayMode.NAME) {
                sponsoredTv.setText(activity.getResources().getString(ResourceIds.sponsored_by));
                iconIv_tv.setVisibility(View.VISIBLE);
                iconIv_iv.setVisibility(View.GONE);
                setUnderlinedText(campaign.getStoreUrl(), campaign.getSponsorName(), iconIv_tv);
            } else if (offer.getSponsorDisplay() == DisplayMode.LOGO) {
                sponsoredTv.setText(activity.getResources().getString(ResourceIds.sponsored_by));
                ImageLoaderHelper.loadImage(offer.getRewardDescription().replace("<type>", "small"), iconIv_iv);
                iconIv_iv.setVisibility(View.VISIBLE);
                iconIv_tv.setVisibility(View.GONE);
            } else if (offer.getSponsorDisplay() == DisplayMode.BOTH) {
                sponsoredTv.setText(activity.getResources().getString(ResourceIds.sponsored_by));
                iconIv_iv.setVisibility(View.VISIBLE);
                iconIv_tv.setVisibility(View.VISIBLE);
                setUnderlinedText(campaign.getStoreUrl(), campaign.getSponsorName(), iconIv_tv);
                ImageLoaderHelper.loadImage(offer.getRewardDescription().replace("<type>", "small"), iconIv_iv);
            } else {
                iconContainer.setVisibility(View.GONE);
            }
            setSponsoredClick(iconIv_tv, campaign.getStoreUrl());
            setSponsoredClick(iconIv_iv, campaign.getStoreUrl());
        } else {
            iconContainer.setVisibility(View.GONE);
            claimAndInstallBtn.setVisibility(View.GONE);
            claimAndInstallBtn_without_sponsor.setVisibility(View.VISIBLE);
            setSubscriptionButton(claimAndInstallBtn_without_sponsor, offer, webviewLayout);
        }
        infoImage.setTag(position);
        infoImage.setOnClickListener(new OfferDetailClickListener(this, campaign));
        //Adding offer to viewPager
        ((ViewPager) container).addView(appView);
        // The page, the plain claim button and the open button each get a listener object bound to
        // this adapter and offer.
        appView.setOnClickListener(new OfferOpenClickListener(this, offer));
        claimAndInstallBtn_without_sponsor.setOnClickListener(new OfferHeaderClickListener(this, offer));
        openBtn.setTag(R.id.whole_item, position);
        // For special campaigns the open button gets a listener only when the user is eligible for
        // sponsorship. Otherwise it shows a gray "activate" and nothing handles its clicks.
        if (!offer.isSpecial() || config.isEligibleForSponsorship()) openBtn.setOnClickListener(new WholeItemClickListener(this, offer));
        long now = serverTime;

        String onlyDateText = "";
        String dateAndDayText = "";

        // Prepares two end-date texts: onlyDateText, the elapsed time from serverTime to the end,
        // and dateAndDayText, the ends_in_days string with that text and the long date. Both stay
        // empty when there is no end time (-1).
        if (offer.getEndMillis() != -1) {
            String endString = activity.getResources().getString(ResourceIds.ends_in_days);
            onlyDateText = DateTimeUtils.getElapsedText(now, offer.getEndTimeText(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", " ", ",", activity, true);
            dateAndDayText = String.format(endString, onlyDateText,
                    DateTimeUtils.formatParsedTime(offer.getEndTimeText(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            DateFormats.DATE_LONG, false, false));
        }


        if (offer.isRewardCampaign()) {
            // Rewards with partial contents hide the info icon. Only those also marked partial get
            // the sponsored reward panel.
            if (campaign.hasPartialContents()) {
                infoImage.setVisibility(View.GONE);
            }

            if (campaign.hasPartialContents() && campaign.isPartial()) {
                sponsored_reward_container.setVisibility(View.VISIBLE);
                reward_container.setVisibility(View.GONE);
                if (offer.isPartial()) {
                    if (offer.getUsageLimit() > 0) {
                        // The bar shows what is left: a limit of 1000 with usage 250 gives
                        // (750/1000)*100 = 75. A limit of 0 or less skips the update, so no
                        // division by zero occurs.
                        offerProgressbar.setProgress((int) ((float) (offer.getUsageLimit() - offer.getTotalUsage()) / (float) offer.getUsageLimit() * 100));
                    }
                    offerProgressBarLayout.setVisibility(View.VISIBLE);
                    reward_container.setVisibility(View.GONE);
                    // Remaining and total amounts are formatted as data sizes. They fill the usage
                    // line and the description, both tied to the first entry of the content list.
                    DataUnitConverter.FormattedSize remainSize =
                            DataUnitConverter.formatBytes(offer.getUsageLimit() - offer.getTotalUsage(), null, true, false, TextFormatter.CaseType.NO_FORMATTING);
                    DataUnitConverter.FormattedSize usageSize =
                            DataUnitConverter.formatBytes(offer.getUsageLimit(), null, true, false, TextFormatter.CaseType.NO_FORMATTING);

                    offerProgresstext.setText(String.format(AppUtils.getStringResource(ResourceIds.offer_use_text),
                            remainSize.getText(), usageSize.getText()));
                    rewardIconIv.setImageByName(offer.getContentList().get(0).getIconUrl());
                    offerNameText.setText(offer.getContentList().get(0).getName());
                    offerDescText.setText(String.format(AppUtils.getStringResource(ResourceIds.offer_description),
                            usageSize.getText(), offer.getContentList().get(0).getName()));

                    openBtn.setVisibility(View.VISIBLE);
                    // Open button state. Special campaigns without sponsorship eligibility get a
                    // gray "activate". Eligible special ones get a green "deactivate" or
                    // "activate" matching the stored active flag that handleOfferClick toggles.
                    // Other campaigns get "install" or "open" depending on whether the first
                    // listed app is installed.
                    if (offer.isSpecial() && !config.isEligibleForSponsorship()) {
                        openBtn.setBackgroundResource(DrawableIds.rounded_bg_with_gray_color);
                        openBtn.setText(AppUtils.getStringResource(ResourceIds.activate));
                    } else if (offer.isSpecial()) {
                        boolean activation = preferences.getBooleanValue(PreferenceHelper.PrefKey.IS_SPONSORED_DATAPASS_REWARD_ACTIVE, true);
                        openBtn.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
                        if (activation) {
                            openBtn.setText(AppUtils.getStringResource(ResourceIds.deactivate));
                        } else {
                            openBtn.setText(AppUtils.getStringResource(ResourceIds.activate));
                        }
                    } else {
                        boolean isAppInstalled = AppUtils.isAppInstalled(AppContext.getContext(), offer.getContentList().get(0).getPackageName());
                        if (!isAppInstalled) {
                            openBtn.setText(AppUtils.getStringResource(ResourceIds.install_text));
                            openBtn.setBackgroundResource(DrawableIds.rounded_bg);
                        } else {
                            openBtn.setText(AppUtils.getStringResource(ResourceIds.open));
                            openBtn.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
                        }
                    }
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.status_txt), TextFormatter.CaseType.UPPER_CASE));
                    progressStatusText.setVisibility(View.VISIBLE);
                    progressStatusText.setText(AppUtils.getStringResource(ResourceIds.earned));
                    // The claimed-on line is built from the current device time and the first
                    // content's name, but stays GONE.
                    rewardClainedText.setVisibility(View.GONE);
                    rewardClainedText.setText(String.format(AppUtils.getStringResource(ResourceIds.earned_on_by_using),
                            DateTimeUtils.getTimeFromMillis(System.currentTimeMillis(), DateFormats.DATE_SHORT, false, false),
                            offer.getFirstContent().getName()));
                }
            } else {
                // Non-partial rewards use the reward panel, always with the plain claim button,
                // whose label and enabled state come from updateButtonState.
                sponsored_reward_container.setVisibility(View.GONE);
                reward_container.setVisibility(View.VISIBLE);
                iconContainer.setVisibility(View.GONE);
                claimAndInstallBtn.setVisibility(View.GONE);
                claimAndInstallBtn_without_sponsor.setVisibility(View.VISIBLE);
                updateButtonState(claimAndInstallBtn_without_sponsor, offer);
                String rewardText = "";
                // Reward text by conversion model. CPA shows "pending" in orange. CPA_DATA shows
                // getLimitMs formatted as a data size over the usage summary. CPA_TIME shows it as
                // a duration over the usage summary. Other models leave the text empty.
                if (offer.getConversionModel() == RewardTracker.RewardType.CPA) {
                    rewardText = activity.getResources().getString(ResourceIds.pending);
                    date.setTextColor(activity.getResources().getColor(R.color.orange));
                } else if (offer.getConversionModel() == RewardTracker.RewardType.CPA_DATA) {
                    rewardText = DataUnitConverter.formatBytes(offer.getLimitMs(), null, true, false, TextFormatter.CaseType.NO_FORMATTING).getText() + "/" + offer.getUsageSummary();
                    date.setTextColor(activity.getResources().getColor(R.color.black));
                } else if (offer.getConversionModel() == RewardTracker.RewardType.CPA_TIME) {
                    String duration = DateTimeUtils.formatDuration(offer.getLimitMs(), " ", " ", activity);
                    // A zero duration formats to an empty string, so "0" plus the seconds unit is
                    // shown instead.
                    if (duration.length() == 0) {
                        duration = "0 " + AppUtils.getStringResource(ResourceIds.second);
                    }
                    rewardText = duration + "/" + offer.getUsageSummary();
                    date.setTextColor(activity.getResources().getColor(R.color.black));
                }
                if (offer.getConversionModel() == RewardTracker.RewardType.CPA) {
                    statisticContainer.setVisibility(View.GONE);
                    date.setText(rewardText);
                } else {
                    String expString = "";
                    if (offer.getEndMillis() == -1) {
                        expString = "";
                    } else {
                        expString = AppUtils.getStringResource(ResourceIds.ends) + AppUtils.getStringResource(ResourceIds.space) + DateTimeUtils.getTimeFromMillis(offer.getEndMillis(), DateFormats.DATE_LONG, false, false);
                    }

                    // If the app isn't installed, the status reads "pending", followed on a new
                    // line by the end date when there is one, and the statistics row is hidden.
                    // Once installed, the bar shows getLimitMs as a percentage of getThreshold:
                    // 300 of 1200 gives 25.
                    boolean isAppInstalled = AppUtils.isAppInstalled(activity, offer.getFirstContent().getPackageName());
                    if (!isAppInstalled) {
                        String pendingText = AppUtils.getStringResource(ResourceIds.pending);
                        if (TextUtils.isEmpty(expString)) {
                            Spannable word = new SpannableString(pendingText);
                            word.setSpan(new ForegroundColorSpan(AppUtils.getColor2(R.color.orange)), 0, pendingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            date.setText(word);
                        } else {
                            String dateAndDay = pendingText + "\n" + dateAndDayText;
                            String onlyDay = pendingText + "\n" + AppUtils.getStringResource(ResourceIds.ends_in) + " ";
                            // setHighlightedText skips the typeface for the first
                            // pendingText.length() characters. "pending" keeps the caption font
                            // while the following date part uses the number font; the orange
                            // colour spans the length of the short form.
                            setHighlightedText(onlyDay + onlyDateText, dateAndDay, date, pendingText);
                        }
                        statisticContainer.setVisibility(View.GONE);
                    } else {
                        statisticContainer.setVisibility(View.VISIBLE);
                        setProgressValue(progressBar, (int) ((offer.getLimitMs() * 100) / offer.getThreshold()));
                        remainingText.setText(rewardText);
                        if (TextUtils.isEmpty(expString)) {
                            date.setText(rewardText);
                        } else {
                            String fixedText = AppUtils.getStringResource(ResourceIds.ends_in) + " ";
                            setHighlightedText(fixedText + onlyDateText, dateAndDayText, date, "");
                        }
                    }
                }
            }
        } else {
            // Non-reward campaigns: the usage meter is optional for unlimited ones
            // (SHOW_USAGE_METER preference) and always shown for limited ones. The end-date line
            // is then highlighted, or cleared when there is no end time.
            if (offer.getUsageLimit() == -1) {
                if (preferences.getBooleanValue(PreferenceHelper.PrefKey.SHOW_USAGE_METER, true)) {
                    updateUsageMeter(date, offer, progressBar, statisticContainer, remainingText);
                }
            } else {
                updateUsageMeter(date, offer, progressBar, statisticContainer, remainingText);
            }

            if (offer.getEndMillis() != -1) {
                String fixedText = AppUtils.getStringResource(ResourceIds.ends_in) + " ";
                setHighlightedText(fixedText + onlyDateText, dateAndDayText, date, "");
            } else {
                date.setText("");
            }
        }

        categoryTv.setTypeface(NetworkUtils.bodyTypeface);
        appNameTv.setTypeface(NetworkUtils.captionTypeface);
        sponsoredTv.setTypeface(NetworkUtils.titleTypeface);
        iconIv_tv.setTypeface(NetworkUtils.captionTypeface);
        date.setTypeface(NetworkUtils.captionTypeface);
        usedText.setTypeface(NetworkUtils.numberTypeface);
        remainingText.setTypeface(NetworkUtils.captionTypeface);
        date.setTypeface(NetworkUtils.captionTypeface);
        claimAndInstallBtn.setTypeface(NetworkUtils.symbolTypeface);
        claimAndInstallBtn_without_sponsor.setTypeface(NetworkUtils.symbolTypeface);
        return appView;
    }

    /**
     * Shows consumption in the given statistics row. It turns the date text orange, sets the bar
     * to percent used, and writes the used amount, a slash, and the limit text. 500 used of 2000
     * gives 25. For an unlimited campaign (-1) the text ends with the "unlimited" string and the
     * bar is hidden. A zero limit gives 0 percent.
     */
    private void updateUsageMeter(TextView date, CatalogData.Campaign offer, ProgressBar progressBar, LinearLayout statisticContainer, TextView remainingText) {
        date.setTextColor(activity.getResources().getColor(R.color.orange));
        long progress = offer.getUsageLimit() == 0 ? 0 : offer.getTotalUsage() * 100 / offer.getUsageLimit();
        statisticContainer.setVisibility(View.VISIBLE);

        setProgressValue(progressBar, (int) progress);
        DataUnitConverter.FormattedSize formattedSize =
                DataUnitConverter.formatBytes(offer.getTotalUsage(), AppUtils.getStringResource(ResourceIds.space), true, false, TextFormatter.CaseType.NO_FORMATTING);
        remainingText.setText(offer.getUsageLimit() == -1 ? formattedSize.getText() +
                "/" + resources.getString(ResourceIds.unlimited) :
                formattedSize.getText() + "/" + offer.getUsageText());
        if (offer.getUsageLimit() == -1) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a click on the open button of a reward offer.
     */

    void handleOfferClick(CatalogData.Campaign offer, View openBtn) {
        // Partial-content rewards branch four ways: special partial ones toggle sponsored data; if
        // checkPermission returns true, the usage access dialog is shown; an uninstalled sponsored
        // install starts the install flow; otherwise the app is launched. Rewards without partial
        // contents are tracked and open the detail screen.
        if (offer.hasPartialContents()) {
            if (offer.isSpecial() && offer.isPartial()) {
                // Flips the stored active flag. Turning it on shows a toast with the remaining
                // data size and relabels the button "deactivate". Turning it off relabels it
                // "activate" and disconnects the VPN. notifyAvailable runs either way. openBtn
                // must be a Button for the casts.
                boolean isTimeRewardAutoStopTimer = !preferences.getBooleanValue(PreferenceHelper.PrefKey.IS_SPONSORED_DATAPASS_REWARD_ACTIVE, true);
                preferences.setBoolean(PreferenceHelper.PrefKey.IS_SPONSORED_DATAPASS_REWARD_ACTIVE, isTimeRewardAutoStopTimer,
                        true);
                SponsoredToast sponsoredToast = new SponsoredToast(activity);
                if (isTimeRewardAutoStopTimer) {
                    DataUnitConverter.FormattedSize remainSize =
                            DataUnitConverter.formatBytes(offer.getUsageLimit() - offer.getTotalUsage(),
                                    null, true, false, TextFormatter.CaseType.NO_FORMATTING);
                    sponsoredToast.show(String.format(AppUtils.getStringResource(ResourceIds.activate_button_toast_message),
                            remainSize.getText()), false);
                    ((Button) openBtn).setText(AppUtils.getStringResource(ResourceIds.deactivate));
                } else {
                    ((Button) openBtn).setText(AppUtils.getStringResource(ResourceIds.activate));
                    VpnBase.disconnectVpn();
                }
                offerRepository.notifyAvailable();
            } else {
                // When UsageAccessDialog.checkPermission returns true, the dialog is shown and
                // nothing is launched.
                if (UsageAccessDialog.checkPermission(activity)) {
                    if (roamingDialog == null) {
                        roamingDialog = new UsageAccessDialog(this.activity);
                    }
                    roamingDialog.show();
                } else if (offer.getContentList() != null && !offer.getContentList().isEmpty()) {
                    // A sponsored install whose app is missing hands a SessionInfo to
                    // AppInstallDialogHandler. The setters receive, in order: package name,
                    // sponsored install URL, content name, icon URL, campaign id, stored user id,
                    // finished flag, content id and catalog operator id.
                    if (offer.getFirstContent().isSponsoredInstall() && !AppUtils.isAppInstalled(activity, offer.getFirstContent().getPackageName())) {
                        SessionInfo info = new SessionInfo();
                        info.setRegion(offer.getFirstContent().getPackageName());
                        info.setTransactionId(offer.getFirstContent().getSponsoredInstallUrl());
                        info.setSessionId(offer.getFirstContent().getName());
                        info.setToken(offer.getFirstContent().getIconUrl());
                        info.setProductName(String.valueOf(offer.getId()));
                        info.setUrl(preferences.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
                        info.setFinished(true);
                        info.setStatusCode(offer.getFirstContent().getId());
                        info.setDescription(String.valueOf(preferences.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));
                        AppInstallDialogHandler.getInstance().begin(info, activity);
                    } else {
                        // Partial rewards use the first entry of the content list; others use the
                        // first content. launchOfferApp records the launch if the package is
                        // installed, then launchOrOpenStore opens the app or its store page.
                        launchOfferApp(offer.isPartial() ? offer.getContentList().get(0).getPackageName() :
                                offer.getFirstContent().getPackageName(), offer.getId(), offer.isPartial() ? offer.getContentList().get(0).getId() : offer.getFirstContentId());
                        if (offer.isPartial()) {
                            sdk.common.ui.util.AppUtils.launchOrOpenStore(offer.getContentList().get(0).getPackageName(),
                                    activity, true, String.valueOf(offer.getId()),
                                    preferences.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
                        } else {
                            sdk.common.ui.util.AppUtils.launchOrOpenStore(
                                    offer.getFirstContent().getPackageName(),
                                    activity, true, String.valueOf(offer.getId()),
                                    preferences.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
                        }
                    }
                }
            }

        } else {
            trackOfferView(offer.getId());
            Intent detailviewIntent = new Intent(activity, OffersAndRewardDetailActivity.class);
            // source comes from setSourceKeyAndTab; the constructor does not assign it.
            detailviewIntent.putExtra("from", source.toString());
            detailviewIntent.putExtra("campaignId", offer.getId());
            detailviewIntent.putExtra("isReward", offer.isRewardCampaign());
            activity.startActivity(detailviewIntent);
        }
    }

    /**
     * Update the state of the button
     *
     * @param button   The button to update
     * @param campaign The campaign the button belongs to
     */

    private void updateButtonState(Button button, CatalogData.Campaign campaign) {
        // The checks run in a fixed order, so a campaign over its limit shows "expired" even if it
        // is also pending. Pending campaigns show "open" or "install" by whether the first
        // content's app is installed. Completed ones are disabled and gray. Everything else,
        // including null, gets an enabled "install".
        if (campaign != null && campaign.isUsageLimitReached()) {
            button.setEnabled(false);
            button.setAlpha(1.0f);
            button.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
            button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.expired_button_gray_text), TextFormatter.CaseType.INITAL_CAPS_CASE));

        } else if (campaign != null && campaign.isPending()) {
            boolean isAppInstalled = AppUtils.isAppInstalled(activity, campaign.getFirstContent().getPackageName());
            if (isAppInstalled) {
                button.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
                button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
            } else {
                button.setBackgroundResource(DrawableIds.rounded_bg);
                button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.install_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
            }
            button.setEnabled(true);
        } else if (campaign != null && campaign.isCompleted()) {
            button.setEnabled(false);
            button.setAlpha(1.0f);
            button.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
            button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.completed), TextFormatter.CaseType.INITAL_CAPS_CASE));
        } else {
            button.setEnabled(true);
            button.setBackgroundResource(DrawableIds.rounded_bg);
            button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.install_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
        }
    }

    private void setSubscriptionButton(Button button, CatalogData.Campaign campaign, LinearLayout webviewLayout) {
        // Labels an action button by campaign state. In-app: subscribed and paused gives a
        // disabled "paused"; subscribed and active reads "choose app" for several contents, or
        // "install"/"open" for one; unsubscribed reads buy-now. Tracked usage: web offers and
        // installed apps show a green "open", except one brand's web offers, which switch to the
        // web-view layout; missing apps show "install". Otherwise a reached limit gives a disabled
        // "expired", and anything else the orange-text active label.
        if (campaign != null && campaign.isInAppOffer()) {
            button.setEnabled(true);
            button.setAlpha(1.0f);
            if (campaign.isSubscribed()) {
                if (campaign.isPaused()) {
                    button.setEnabled(false);
                    button.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
                    button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.paused), TextFormatter.CaseType.INITAL_CAPS_CASE));
                } else {
                    button.setEnabled(true);
                    // Background follows repository readiness, gray while ready and green
                    // otherwise. The single-content case below overrides it again.
                    if (offerRepository.isReady()) {
                        button.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
                    } else {
                        button.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
                    }
                    if (campaign.getContentItems().size() > 1) {
                        button.setText(AppUtils.getStringResource(ResourceIds.choose_app_txt));
                    } else {
                        boolean isAppInstalled = AppUtils.isAppInstalled(AppContext.getContext(), campaign.getFirstContent().getPackageName());
                        if (!isAppInstalled) {
                            button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.install_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
                            button.setBackgroundResource(DrawableIds.rounded_bg);
                        } else {
                            button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
                            button.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
                        }
                    }
                }
            } else {
                button.setBackgroundResource(DrawableIds.rounded_bg);
                button.setText(AppUtils.getStringResource(ResourceIds.text_subscription_intro_buy_now));
            }
        } else if (campaign != null && campaign.isUsageTracked()) {
            button.setEnabled(true);
            button.setAlpha(1.0f);
            if (campaign.isWebOffer() || AppUtils.isAppInstalled(AppContext.getContext(), campaign.getFirstContent().getPackageName())) {
                if (BrandConfig.isRoamfree() && campaign.isWebOffer()) {
                    webviewLayout.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                } else {
                    webviewLayout.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.open), TextFormatter.CaseType.INITAL_CAPS_CASE));
                    button.setBackgroundResource(DrawableIds.shape_rounded_corner_green);
                }
            } else {
                button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.install_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
                button.setBackgroundResource(DrawableIds.rounded_bg);
            }
        } else if (campaign != null && campaign.isUsageLimitReached()) {
            button.setEnabled(false);
            button.setBackgroundResource(DrawableIds.shape_rounded_corner_gray);
            button.setAlpha(1.0f);
            button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.expired_button_gray_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
        } else {
            button.setEnabled(true);
            button.setBackgroundResource(DrawableIds.rounded_bg);
            button.setAlpha(1.0f);
            button.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.active_button_orange_text), TextFormatter.CaseType.INITAL_CAPS_CASE));
        }
    }

    /**
     * Fixes the maximum at 100, so every caller passes a percentage.
     */
    private void setProgressValue(final ProgressBar bar, int progress) {
        bar.setMax(100);
        bar.setProgress(progress);
    }

    /**
     * Styles the first content.length() characters of mHighlightedText: orange from index 0,
     * number typeface from replaceString.length(). content is expected to be no longer than
     * mHighlightedText. A 20-character content inside a 35-character text styles characters 0 to
     * 19 and leaves the rest plain. If content were longer, setSpan would throw.
     */
    private void setHighlightedText(String content, String mHighlightedText, TextView textView, String replaceString) {
        Spannable word = new SpannableString(mHighlightedText);
        word.setSpan(new CustomTypefaceSpan("", NetworkUtils.numberTypeface), replaceString.length(), content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        word.setSpan(new ForegroundColorSpan(AppUtils.getColor2(R.color.orange)), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(word);
    }

    /**
     * Records an in-app launch only when the package named by storeUrl is installed. It sets the
     * in-progress secondary flag and sends APP_LAUNCH_FROM_WITHIN_APP to two event targets. The
     * second map is copied before the package name is removed, so only the second event carries
     * it. Finally it marks the launch as internal and clears the system-dialog flag. The app
     * itself is started by the caller's launchOrOpenStore.
     */
    void launchOfferApp(String storeUrl, int campaignId, int id) {
        if ((sdk.common.ui.util.AppUtils.isPackageInstalled(storeUrl, activity))) {
            AppUtils.AppFlag.IS_IN_PROGRESS.setSecondaryFlag(true);
            Map<String, Object> freewayParams = new HashMap<>();
            Map<String, Object> cleverTapParams = new HashMap<>();

            freewayParams.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));
            freewayParams.put(MetricsTracker.EventField.appId.toString(), String.valueOf(id));
            freewayParams.put(MetricsTracker.EventField.packageName.toString(), storeUrl);

            cleverTapParams.putAll(freewayParams);
            freewayParams.remove(MetricsTracker.EventField.packageName.toString());

            MetricsTracker tracker = Injector.get(MetricsTracker.class);
            tracker.trackEvent(MetricsTracker.EventType.APP_LAUNCH_FROM_WITHIN_APP, freewayParams, EventTarget.Freeway);
            tracker.trackEvent(MetricsTracker.EventType.APP_LAUNCH_FROM_WITHIN_APP, cleverTapParams, EventTarget.CleverTap);

            AppUtils.AppFlag.IS_SYSTEM_DIALOG_CONTINUE.setFlagValue(false);
            AppUtils.AppFlag.IS_APP_INTERNAL_LAUNCH.setFlagValue(true);
        }
    }

    /**
     * Sends REWARD_INSTALL_BUTTON_CLICK with the campaign id, adding the reward type only when one
     * is given.
     */
    void trackRewardInstall(int campaignId, SponsorshipType rewardType) {
        MetricsTracker tracker = Injector.get(MetricsTracker.class);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));
        if (rewardType != null) {
            params.put(MetricsTracker.EventField.rewardType.toString(), rewardType.toString());
        }

        tracker.trackEvent(MetricsTracker.EventType.REWARD_INSTALL_BUTTON_CLICK, params);
    }

    /**
     * Shows a tooltip below the anchor view listing the campaign's apps in a six-column grid. Taps
     * come back through onIconClick because this adapter is passed as the TooltipAdapter's
     * listener. Touching outside dismisses it, and both backgrounds are transparent.
     */
    public void showOfferTooltip(View view, Context context, CatalogData.Campaign offer) {
        final View tooltipView = LayoutInflater.from(context).inflate(R.layout.tool_tip_with_open_button_icon, null);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
        final RecyclerView recyclerView = (RecyclerView) tooltipView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TooltipAdapter(context, offer, this);
        recyclerView.setAdapter(adapter);

        limitRecyclerHeight(recyclerView);

        final Tooltip tooltip = new Tooltip(context);
        tooltip.setContentView(tooltipView);
        tooltip.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        tooltip.anchorTo(view);
        tooltip.setDirection(Tooltip.BOTTOM);
        tooltip.setTouchOutsideDismiss(true);
        tooltip.setFullWidth(false);
        tooltip.setOutsideBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        tooltip.show();
    }

    /**
     * Caps the grid at 195dp once it holds more than 24 items, i.e. more than four full rows of
     * six. The conversion rounds to the nearest pixel: at density 2.0, 195*2.0+0.5 = 390.5 becomes
     * 390. Smaller lists keep their natural height. The adapter must be set before this call.
     */
    public void limitRecyclerHeight(RecyclerView recyclerView) {
        int dpToShow = 195;
        if (recyclerView.getAdapter().getItemCount() > 24) {
            int minHeight = (int) (dpToShow * activity.getResources().getDisplayMetrics().density + 0.5f);
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            lp.height = minHeight;
            recyclerView.setLayoutParams(lp);
        }
    }

    /**
     * Web offers without usage tracking are claimed directly through WebViewOfferClaimHelper for
     * the FEATURED tab. Tracked ones open WebViewOfferActivity with the campaign id and tab as
     * extras.
     */
    public void openOfferDetail(CatalogData.Campaign offer, Activity activity) {
        if (!offer.isUsageTracked()) {
            WebViewOfferClaimHelper.getInstance().claimApp(offer.getId(), AppUtils.HomeTab.FEATURED);
        } else {
            Intent webOfferIntent = new Intent(activity, WebViewOfferActivity.class);
            webOfferIntent.putExtra("campaignId", offer.getId());
            webOfferIntent.putExtra("from", AppUtils.HomeTab.FEATURED.toString());
            activity.startActivity(webOfferIntent);
        }
    }

    @Override
    public void onIconClick(int position, CatalogData.Campaign campaign) {
        // Ignores positions beyond the campaign's content list before launching the chosen app.
        if (position < campaign.getContentItems().size()) {
            openOfferAt(campaign, position);
        }
    }

    /**
     * Launches the content at index. Web offers divert to openOfferDetail. If checkPermission
     * returns true, onVpnFailed is called instead, which requires the activity to be a
     * VpnBaseActivity. An empty package name shows an error toast and reports it. Otherwise the
     * app launches when the VPN is connected or auto-connect is on. If neither holds, a toast
     * names the app, worded by whether the limit is -1.
     */
    public void openOfferAt(CatalogData.Campaign campaign, int index) {
        if (campaign.isWebOffer()) {
            openOfferDetail(campaign, activity);
            return;
        }
        if (UsageAccessDialog.checkPermission(activity)) {
            ((VpnBaseActivity) activity).onVpnFailed();
            return;
        }
        String storeUrl = "";
        String appName = "";
        CatalogData.Content content = campaign.getContentItems().get(index);
        if (content != null) {
            storeUrl = content.getPackageName();
            appName = content.getName();
        }
        String message = campaign.getUsageLimit() == -1 ? String.format(activity.getResources().getString(ResourceIds.active_offer_toast_msg_overpass), appName) : String.format(activity.getResources().getString(ResourceIds.active_offer_toast_msg), appName);
        if (!storeUrl.equalsIgnoreCase("")) {
            if (VpnBase.getVpnState() == VpnState.CONNECTED || preferences.getBooleanValue(PreferenceHelper.PrefKey.AUTO_CONNECT_VPN, true)) {
                FreewaySDKManager session = Injector.get(FreewaySDKManager.class);
                // On a roaming mobile connection without sponsorship eligibility, the user is
                // warned and an error is reported, but the launch still proceeds.
                if (!session.isEligibleForSponsorship() && ConnectivityUtil.isConnected() && ConnectivityUtil
                        .getNetworkState(activity).isRoaming() && ConnectivityUtil.getNetworkState(activity).isMobile()) {
                    showRoamingHazardToast();
                    ErrorReporter.getInstance().reportError(ResourceIds.sponsored_data_is_turned_off_because_your_cellular_connection_seems,
                            ResourceIds.error_cause_app_not_sponsored_and_in_roaming, new Object[0]);
                }
                launchOfferApp(storeUrl, campaign.getId(), content.getId());
                sdk.common.ui.util.AppUtils.launchOrOpenStore(storeUrl, activity, true, String.valueOf(campaign.getId()),
                        preferences.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true));
            } else {
                AppUtils.showToast(message, Toast.LENGTH_SHORT, false);
            }
        } else {
            AppUtils.showToastResource(ResourceIds.other_issue_in_validating_offer, Toast.LENGTH_SHORT, false);
            ErrorReporter.getInstance().reportError(ResourceIds.other_issue_in_validating_offer,
                    ResourceIds.error_cause_invalid_package_name_on_launch, new Object[]{storeUrl});
        }
    }

    /**
     * Required by StringCallback; results are ignored.
     */
    @Override
    public void onResult(String result) {
    }

    /**
     * POSITION_NONE tells ViewPager that no page keeps its position. notifyDataSetChanged
     * therefore destroys and re-instantiates every page, picking up new list contents and a
     * shifted placeholder.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * No state is saved, so after restoration the pages are rebuilt from the campaign list.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
