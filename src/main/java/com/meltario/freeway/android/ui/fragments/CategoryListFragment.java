/*
 * Drives an offers home screen: a tab strip and tab pager for current, active, favourite, upcoming
 * and history offers, plus a featured section under a collapsible app bar that shows either a
 * weather widget or a paged list of featured offers with dot indicators. After onViewCreated
 * registers the fragment with the inherited offers source and requests data, onResult updates the
 * tab counts, calls refreshOffers (refreshTabs rebuilds visibleTabs, then refreshPagers updates
 * the tab and featured adapters) and passes the featured count to showFeaturedPage or
 * updateFeaturedPage depending on weather availability. State shared across these calls includes
 * visibleTabs, currentTab, tabSwitchLocked, itemCount and currentIndex, plus the AppSession
 * logged-in flag that resetVpnUi and leaveVpnMode flip while collapsing or restoring the app bar.
 * Views are looked up only in onCreateView, so it must run before any refresh method, and onCreate
 * sets the starting tab that onViewCreated requests.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import vms.com.vn.mobifonego.R;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppInstallDialogHandler;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.AppUtils.HomeTab;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.FlingBehavior;
import com.meltario.freeway.android.ImageLoader;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.RewardClaimHelper;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.WeatherManager;
import com.meltario.freeway.android.adapter.FeaturedPagerAdapter;
import com.meltario.freeway.android.adapter.OffersPagerAdapter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.SearchEventTracker;
import com.meltario.freeway.android.common.AppSession;
import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.featureSectionUi.WeatherWidget;
import com.meltario.freeway.android.ui.StatusBarController;
import com.meltario.freeway.android.ui.UsageAccessDialog;
import com.meltario.freeway.android.vpn.ui.VpnBaseActivity;
import com.meltario.freewaysdk.android.OperatorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;

public class CategoryListFragment extends OffersListFragment {
    private static final String LOG_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "FreewayCategoryListFragment");
    /**
     * These layouts and the two at the end of the field list are package-private; each one gets
     * the shared clickListener in onCreateView.
     */
    RelativeLayout favOffersLayout;
    RelativeLayout upcomingOffersLayout;
    RelativeLayout historyOffersLayout;
    private RelativeLayout featuredOperatorContainer;
    private TextView currentOffersCount;
    private TextView activeOffersCount;
    private TextView offerText;
    private TextView activeText;
    private TextView favText;
    private TextView upcomingText;
    private TextView historyText;
    private ImageView currentIndicator;
    private ImageView activeIndicator;
    private ImageView favIndicator;
    private ImageView upcomingIndicator;
    private ImageView historyIndicator;
    private TextView featureBlankText;
    private RelativeLayout counterContainer;
    private RelativeLayout currentTab2;
    private RelativeLayout activeTab;
    private LinearLayout rewardStatusBar;
    /**
     * Stays null until the first refreshPagers call creates it; updateNoOfferMargin dereferences
     * it directly.
     */
    private OffersPagerAdapter offersPagerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppBarLayout appBarLayout;
    private TextView offerBlankText;
    private TextView noFeaturedOfferText;
    private View grayoutSection;
    private HorizontalScrollView indicatorScrollView;
    private StatusBarController promoController;
    private WeatherWidget featureSectionHelper;
    private LinearLayout rewardEmptyStatusBar;
    private ViewPager offersPager;
    private LinearLayout indicatorContainer;
    private LinearLayout upperContainer;
    private LinearLayout tabBarLayout;
    private RelativeLayout bottomContainer;
    /**
     * Featured-offer adapter built in refreshPagers only when no weather data is available;
     * onResult puts it on offersPager when that pager has no adapter yet.
     */
    private FeaturedPagerAdapter listAdapter;
    /**
     * Cancelled and set back to null each time buildIndicators rebuilds the dots.
     */
    private Timer autoScrollTimer;
    RelativeLayout currentOffersLayout;
    RelativeLayout activeOffersLayout;
    /**
     * Observed only between onStart and onStop; its notifications reach update, whose body is
     * empty.
     */
    private ImageLoader stateNotifier = (ImageLoader) Injector
            .get(ImageLoader.class);
    /**
     * Number of featured items last passed to showFeaturedPage or updateFeaturedPage; bounds
     * currentIndex and sets how many dots buildIndicators draws.
     */
    private int itemCount = 0;
    /**
     * Featured page to show and highlight; clampCurrentIndex sends it back to 0 once it passes
     * itemCount - 1.
     */
    int currentIndex = 0;
    /**
     * Starts as EXPANDED; setRefreshEnabled allows pull-to-refresh only while it is EXPANDED.
     */
    AppBarState mState = AppBarState.EXPANDED;
    /**
     * Pager holding one page per entry of visibleTabs, so a tab's index in that list is its page
     * position here.
     */
    ViewPager topPager;


    /**
     * Cleared in onResult the first time the offer list holds a non-web offer, so the
     * usage-permission check there runs at most once per fragment instance.
     */
    private boolean firstLoad = true;

    /**
     * One listener instance is shared by all ten tappable areas bound in onCreateView.
     */
    private View.OnClickListener clickListener = new OffersClickListener(this);

    /**
     * Keeps currentIndex inside 0..itemCount-1 and applies it to offersPager. Only the local copy
     * i is decremented, not itemCount. Example: itemCount 3 and currentIndex 3 gives i = 2, and 3
     * > 2 resets the index to 0; with itemCount 0 the pager is left alone.
     */
    private void clampCurrentIndex() {
        int i = itemCount;
        if (i > 0) {
            if (currentIndex > --i) {
                currentIndex = 0;
            }
            offersPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Guarded by the logged-in flag, so the activity callback and margin reset fire only on the
     * change from false to true; repeated calls only re-enable swipe refresh. leaveVpnMode undoes
     * each step of this block.
     */
    private void resetVpnUi() {
        if (!AppSession.isLoggedIn()) {
            // Shrinks the app bar to zero height and removes its scroll behaviour before the flag
            // is set.
            setCollapsingEnabled(false);
            AppSession.setLoggedIn(true);
            ((VpnBaseActivity) getActivity()).onVpnLoadingChanged(true);
            sdk.common.ui.util.AppUtils.setCount(0);
            // Offset 0 recomputes the list space as if the app bar were fully expanded.
            updateNoOfferMargin(0);
        }
        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * One-shot analytics event gated by the static SdkConfig.notificationsEnabled flag;
     * showFeaturedPage and updateFeaturedPage call it whenever tab switching is locked.
     */
    private void requestOperatorDetection() {
        if (SdkConfig.notificationsEnabled) {
            // The flag is cleared before the event is sent, so the event goes out once until
            // something sets the flag back to true.
            SdkConfig.notificationsEnabled = false;
            ((MetricsTracker) Injector
                    .get(MetricsTracker.class))
                    .trackEvent(
                            MetricsTracker.EventType.TURN_OFF_WIFI_TO_DETECT_OPERATOR);
        }
    }

    /**
     * One-shot analytics event gated by the static SdkConfig.trackingEnabled flag, carrying the
     * SIM's mcc, mnc and operator name when they can be read; onResult calls it when the only
     * visible tab is CURRENT and no rewards are pending.
     */
    private void sendNoOffersMessage() {
        if (SdkConfig.trackingEnabled) {
            SdkConfig.trackingEnabled = false;
            String simOwner = NetworkUtils
                    .getNetworkOperatorName2(AppContext.getContext());
            String[] operator = NetworkUtils.getSimOperatorParts(AppContext
                    .getContext());
            MetricsTracker tracker = (MetricsTracker) Injector
                    .get(MetricsTracker.class);
            Map<String, Object> props = new HashMap<>();
            // Index 0 of the SIM operator parts is sent as mcc and index 1 as mnc; with a null or
            // empty array neither field is added.
            if ((operator != null) && (operator.length > 0)) {
                props.put(MetricsTracker.EventField.mcc.toString(), operator[0]);
                props.put(MetricsTracker.EventField.mnc.toString(), operator[1]);
            }
            // An empty or null operator name is left out of the event properties.
            if (!TextUtils.isEmpty(simOwner)) {
                props.put(MetricsTracker.EventField.operatorName.toString(),
                        simOwner);
            }
            tracker.trackEvent(
                    MetricsTracker.EventType.NO_OFFERS_AT_THIS_TIME_MSG, props);
        }
    }

    /**
     * Set by refreshTabs when the current tab had to be replaced, so that selectOfferPage jumps to
     * page 0 instead of looking the tab up.
     */
    private boolean resetToFirst = false;

    /**
     * Picks the tab pager page: 0 after a forced tab change, otherwise the index of currentTab in
     * visibleTabs, falling back to 0 when absent. Example: visibleTabs [CURRENT, ACTIVE, HISTORY]
     * with currentTab HISTORY selects page 2, and MYFAV selects page 0.
     */
    private void selectOfferPage() {
        if (resetToFirst) {
            topPager.setCurrentItem(0);
        } else {
            topPager
                    .setCurrentItem((visibleTabs.indexOf(currentTab) != -1) ? visibleTabs
                            .indexOf(currentTab) : 0);
        }
    }

    /**
     * One SHOW and one HIDE constant for each of the five tabs; applySectionVisibility is the only
     * consumer.
     */
    enum SectionVisibility {
        SHOW_CURRENT, SHOW_ACTIVE, SHOW_UPCOMMING, SHOW_MY_FAVES, SHOW_HISTORY, HIDE_CURRENT, HIDE_ACTIVE, HIDE_MY_FAVES, HIDE_UPCOMMING, HIDE_HISTORY
    }

    /**
     * Ordered list of tabs on screen, rebuilt by every refreshTabs call in the order CURRENT,
     * ACTIVE, MYFAV, UPCOMMING, HISTORY and handed to the tab pager adapter.
     */
    List<AppUtils.HomeTab> visibleTabs = new ArrayList<AppUtils.HomeTab>();

    // TODO reduce length and complexity
    private void refreshTabs() {
        // Rebuilds visibleTabs and each tab's shown or hidden state from the current offers and
        // account flags, then hides the tab bar when a single tab remains and swaps currentTab if
        // it is no longer visible. The list is seeded with CURRENT so that a locked state leaves
        // exactly one tab.
        resetToFirst = false;
        visibleTabs.clear();
        visibleTabs.add(HomeTab.CURRENT);
        // These three log lines only report the flags used by the branch below.
        Logger.info(LOG_TAG, "IS_COUNTRY_SUPPORTED: " + account.getBooleanValue(PrefKey.IS_COUNTRY_SUPPORTED, true));
        Logger.info(LOG_TAG, "IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE: " + account.getBooleanValue(PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true));
        Logger.info(LOG_TAG, "IS_REWARD_ENABLED: " + AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name()));

        // Tab switching is locked only when the first CURRENT campaign exists and reports itself
        // hidden; an empty list or a null first entry leaves it unlocked.
        List<CatalogData.Campaign> campaigns = offers.getCampaignsFor( AppUtils.HomeTab.CURRENT );
        tabSwitchLocked = campaigns.size() == 0 || campaigns.get(0) == null
                ? false : campaigns.get( 0 ).isHidden();
        ((VpnBaseActivity) getActivity()).onVpnStatusChanged(tabSwitchLocked);
        // The gray overlay tracks the lock; while locked no SHOW or HIDE is applied, so the tab
        // layouts and HomeTab flags keep the values from the previous call.
        grayoutSection.setVisibility(tabSwitchLocked ? View.VISIBLE : View.GONE);

        if (!tabSwitchLocked) {
            // Drops the CURRENT seed because both branches add it again through SHOW_CURRENT,
            // which would otherwise leave it in the list twice.
            visibleTabs.clear();
            // Every account flag here defaults to true when unset. This branch runs only for a
            // non-sponsored operator with the country supported, without forced eligibility and
            // without the eligibility logic type, and it never shows favourites or upcoming tabs.
            if (!account.getBooleanValue(PrefKey.IS_APP_FORCE_ELIGIBLE, true) && account.getBooleanValue(PrefKey.IS_COUNTRY_SUPPORTED, true)
                    && !account.getBooleanValue(PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true)
                    && AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name())) {
                // CURRENT is hidden only when it has no campaigns while both active and sponsored
                // offers exist; otherwise it stays even when empty.
                boolean hideCurrent = offers.getCampaignsFor(HomeTab.CURRENT).size() <= 0 && offers.hasActiveOffers() && offers.hasSponsoredOffers();
                applySectionVisibility(hideCurrent ? SectionVisibility.HIDE_CURRENT : SectionVisibility.SHOW_CURRENT);

                List<CatalogData.Campaign> activeOffers = offers.getCampaignsFor( AppUtils.HomeTab.ACTIVE );
                // Here ACTIVE depends on the size of its campaign list, whereas the other branch
                // asks offers.hasActiveOffers.
                applySectionVisibility(activeOffers.size() > 0 ? SectionVisibility.SHOW_ACTIVE : SectionVisibility.HIDE_ACTIVE);
                applySectionVisibility(SectionVisibility.HIDE_MY_FAVES);
                applySectionVisibility(SectionVisibility.HIDE_UPCOMMING);
                applySectionVisibility(offers.hasHistory() ? SectionVisibility.SHOW_HISTORY : SectionVisibility.HIDE_HISTORY);
            } else {
                boolean hideCurrent = offers.getCampaignsFor(HomeTab.CURRENT).size() <= 0 && offers.hasActiveOffers() && offers.hasSponsoredOffers();
                applySectionVisibility(hideCurrent ? SectionVisibility.HIDE_CURRENT : SectionVisibility.SHOW_CURRENT);
                applySectionVisibility(offers.hasActiveOffers() ? SectionVisibility.SHOW_ACTIVE : SectionVisibility.HIDE_ACTIVE);
                applySectionVisibility(offers.hasFavourites() ? SectionVisibility.SHOW_MY_FAVES : SectionVisibility.HIDE_MY_FAVES);
                applySectionVisibility(offers.hasUpcoming() ? SectionVisibility.SHOW_UPCOMMING : SectionVisibility.HIDE_UPCOMMING);
                applySectionVisibility(offers.hasHistory() ? SectionVisibility.SHOW_HISTORY : SectionVisibility.HIDE_HISTORY);
            }
        }

        // A single visible tab hides the whole tab bar; with two or more it is made visible again
        // if it was gone.
        if (visibleTabs.size() == 1) {
            tabBarLayout.setVisibility(View.GONE);
        } else if (tabBarLayout.getVisibility() == View.GONE) {
            tabBarLayout.setVisibility(View.VISIBLE);
        }
        // HomeTab visibility lives on the enum constants, so it is shared by every user of
        // HomeTab. A hidden CURRENT is replaced by ACTIVE and any other hidden tab by CURRENT, and
        // resetToFirst makes the next selectOfferPage go to page 0.
        if (!currentTab.isVisible()) {
            resetToFirst = true;
            currentTab = currentTab == HomeTab.CURRENT ? HomeTab.ACTIVE
                    : HomeTab.CURRENT;
            highlightNavigationTab(currentTab);
        }
    }

    /**
     * Counterpart of resetVpnUi: acts only when the logged-in flag is true, restores the
     * collapsing app bar, clears the flag and tells the activity loading has stopped.
     */
    private void leaveVpnMode() {
        if (AppSession.isLoggedIn()) {
            setCollapsingEnabled(true);
            AppSession.setLoggedIn(false);
            ((VpnBaseActivity) getActivity()).onVpnLoadingChanged(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs before the view exists: the starting tab is CURRENT and the logged-in flag starts
     * false, so the first resetVpnUi call will act.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentTab = HomeTab.CURRENT;
        featureSectionHelper = new WeatherWidget(getActivity());
        AppSession.setLoggedIn(false);
    }

    /**
     * Inflates the layout and binds every view field; all refresh and highlight methods
     * dereference these fields, so they depend on this having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_list, container, false);
        promoController = new StatusBarController( getActivity() );
        topPager = (ViewPager) v.findViewById(R.id.offer_view_pager);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        grayoutSection = v.findViewById(R.id.grayout_section);
        // Swipe refresh setup is delegated to the inherited setupRefresh.
        setupRefresh(swipeRefreshLayout);

        currentOffersLayout = (RelativeLayout) v.findViewById(R.id.rl_current_offers);
        tabBarLayout = (LinearLayout) v.findViewById(R.id.alltablinear);
        upperContainer = (LinearLayout) v.findViewById(R.id.upper_view_pager_container);
        bottomContainer = (RelativeLayout) v.findViewById(R.id.bottom_view_pager_container);
        activeOffersLayout = (RelativeLayout) v.findViewById(R.id.rl_active_offers);
        favOffersLayout = (RelativeLayout) v.findViewById(R.id.rl_fav_offers);
        upcomingOffersLayout = (RelativeLayout) v.findViewById(R.id.rl_upcomming_offers);
        historyOffersLayout = (RelativeLayout) v.findViewById(R.id.rl_history_offers);
        featuredOperatorContainer = (RelativeLayout) v.findViewById(R.id.featured_opertor_identification_container);
        noFeaturedOfferText = (TextView) v.findViewById(R.id.no_featured_offer_text);
        // Typefaces come from static fields on NetworkUtils; the featured title view is styled but
        // not kept in a field.
        noFeaturedOfferText.setTypeface(NetworkUtils.bodyTypeface);
        currentTab2 = (RelativeLayout) v.findViewById(R.id.tv_current_offers);
        currentOffersCount = (TextView) v.findViewById(R.id.offer_txt_value);
        offerText = (TextView) v.findViewById(R.id.offer_txt);
        offerText.setTypeface(NetworkUtils.captionTypeface);
        activeTab = (RelativeLayout) v.findViewById(R.id.tv_active_offers);
        activeOffersCount = (TextView) v.findViewById(R.id.active_txt_value);
        activeText = (TextView) v.findViewById(R.id.active_txt);
        activeText.setTypeface(NetworkUtils.captionTypeface);
        favText = (TextView) v.findViewById(R.id.tv_fav_offers);
        ((TextView) v.findViewById(R.id.featured_offer)).setTypeface(NetworkUtils.bodyTypeface);
        TextView credit = (TextView) v.findViewById(R.id.credit_text);
        counterContainer = (RelativeLayout) v.findViewById(R.id.counter_container);
        rewardStatusBar = (LinearLayout) v.findViewById(R.id.reward_status_bar);
        credit.setTypeface(NetworkUtils.numberTypeface);
        favText.setTypeface(NetworkUtils.captionTypeface);
        upcomingText = (TextView) v.findViewById(R.id.tv_upcomming_offers);
        upcomingText.setTypeface(NetworkUtils.captionTypeface);
        historyText = (TextView) v.findViewById(R.id.tv_history_offers);
        historyText.setTypeface(NetworkUtils.captionTypeface);
        currentIndicator = (ImageView) v.findViewById(R.id.iv_current_indicator);
        activeIndicator = (ImageView) v.findViewById(R.id.iv_active_indicator);
        favIndicator = (ImageView) v.findViewById(R.id.iv_fav_indicator);
        upcomingIndicator = (ImageView) v.findViewById(R.id.iv_upcomming_indicator);
        historyIndicator = (ImageView) v.findViewById(R.id.iv_history_indicator);
        featureBlankText = (TextView) v.findViewById(R.id.feature_blank);
        offerBlankText = (TextView) v.findViewById(R.id.offer_blank);
        rewardEmptyStatusBar = (LinearLayout) v.findViewById(R.id.reward_empty_status_bar);

        // All of these share clickListener, including the reward status bars and both featured
        // pager containers.
        currentOffersLayout.setOnClickListener(clickListener);
        activeOffersLayout.setOnClickListener(clickListener);
        favOffersLayout.setOnClickListener(clickListener);
        upcomingOffersLayout.setOnClickListener(clickListener);
        historyOffersLayout.setOnClickListener(clickListener);
        counterContainer.setOnClickListener(clickListener);
        rewardStatusBar.setOnClickListener(clickListener);
        upperContainer.setOnClickListener(clickListener);
        bottomContainer.setOnClickListener(clickListener);
        rewardEmptyStatusBar.setOnClickListener(clickListener);

        // for setting weather data
        featureSectionHelper.bindViews(v);

        // App bar offset changes go to an AppBarOffsetListener built around this fragment.
        appBarLayout = (AppBarLayout) v.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));
        offersPager = (ViewPager) v.findViewById(R.id.viewpager_offers);

        indicatorContainer = (LinearLayout) v.findViewById(R.id.ll_offer_indicator);
        indicatorScrollView = (HorizontalScrollView) v.findViewById(R.id.viewPager_indicator_scrollview);


        noFeaturedOfferText.setText(AppUtils
                .getStringResource(ResourceIds.we_cannot_determine_which_offers_are_available_for_you));

        // Tab pager and featured pager page changes are handled by separate listener classes that
        // receive this fragment.
        topPager.addOnPageChangeListener(new TabPageChangeListener(this));
        offersPager.addOnPageChangeListener(new OffersPageChangeListener(this));
        promoController.bindViews(v);
        // For these brands the three tab labels are replaced with brand-specific strings.
        if (BrandConfig.isMyData() || BrandConfig.isMobifonego()) {
            ((TextView) v.findViewById(R.id.offer_txt)).setText(AppUtils.getStringResource(ResourceIds.mydata_offer_text_tab));
            ((TextView) v.findViewById(R.id.active_txt)).setText(AppUtils.getStringResource(ResourceIds.mydata_active_text_tab));
            ((TextView) v.findViewById(R.id.tv_history_offers)).setText(AppUtils.getStringResource(ResourceIds.history));
        }
        return v;
    }

    /**
     * Resets the install dialog handler and releases the shared offers data whenever this fragment
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppInstallDialogHandler.getInstance().resetDialog();
        // reset data when destroy for all
        offers.release();
    }

    /**
     * Advances the install dialog, reports a missing usage-access permission to the activity,
     * registers the promo controller and starts listening for observer and reward-claim callbacks.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppInstallDialogHandler.getInstance().advanceDialog();
        // Without usage-access permission the host activity's onVpnDisconnected is called on every
        // start.
        if(!UsageAccessDialog.checkPermission(getActivity())){
            ((VpnBaseActivity) getActivity()).onVpnDisconnected();
        }
        promoController.register();
        stateNotifier.addObserver(this);
        RewardClaimHelper.getInstance().addListener(this);
    }

    /**
     * Removes the claim listener and observer added in onStart, so claim callbacks arrive only
     * while the fragment is started.
     */
    @Override
    public void onStop() {
        super.onStop();
        RewardClaimHelper.getInstance().removeListener(this);
        stateNotifier.deleteObserver(this);
    }

    /**
     * Starts loading: the fragment is registered with offers before the request is made, then the
     * current tab is highlighted and the screen is refreshed at once with whatever offers already
     * holds.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        offers.addListener(this);
        // countryCode and category are stored on AppSession under these setters as they stand,
        // then used for the request.
        AppSession.setSessionToken( countryCode );
        AppSession.setPhoneNumber( category );
        offers.requestOffers( countryCode, category, currentTab );
        highlightNavigationTab(currentTab);
        refreshOffers( false );
    }

    /**
     * Brings the dot at position into view when no part of it is visible: getLocalVisibleRect
     * overwrites the rect from getHitRect and returns false for a fully hidden dot. Example: a dot
     * at x = 560 scrolls the strip to 360, leaving 200 px to its left.
     */
    void scrollIndicatorTo(int position) {
        // A position at or beyond the number of dots is ignored.
        if (indicatorContainer.getChildCount() > position) {
            Rect bounds = new Rect();
            indicatorScrollView.getHitRect(bounds);
            if (indicatorContainer.getChildAt(position) != null
                    && !indicatorContainer.getChildAt(position).getLocalVisibleRect(bounds)) {
                View view = indicatorContainer.getChildAt(position);
                indicatorScrollView.scrollTo((int) view.getX() - 200, 0);
            }
        }
    }

    // TODO fix vars
    private void updateNoOfferMargin(int i) {
        // i is the app bar offset, taken from onOffsetChanged or 0 from resetVpnUi;
        // computeListHeight turns it into the space given to the tab pages.
        int space = computeListHeight(i);
        // When the fragment is detached the horizontal margin falls back to 40 px.
        int margin = getActivity() != null ? getActivity().getResources()
                .getDimensionPixelSize(R.dimen.no_offer_available_text_margin_left_right) : 40;
        offersPagerAdapter.updateFragments(space, margin);
    }

    // TODO see if we should force opening fragment when categories updated or not
    private void refreshPagers(boolean toState) {
        // The first call creates the tab adapter with the activity's support fragment manager and
        // attaches it without choosing a page; later calls update its tabs and then choose a page.
        // Featured content is reloaded only when toState is false.
        if (offersPagerAdapter == null) {
            offersPagerAdapter = new OffersPagerAdapter(getActivity().getSupportFragmentManager());
            offersPagerAdapter.setTabs(visibleTabs, currentTab);
            topPager.setAdapter(offersPagerAdapter);
        } else {
            offersPagerAdapter.setTabs(visibleTabs, currentTab);
            // With toState true the page comes from selectOfferPage, which may honour
            // resetToFirst.
            if (toState) {
                selectOfferPage();
            } else {
                // With a search category set and no campaigns in the current tab, currentTab moves
                // to the first non-empty tab in the order CURRENT, ACTIVE, MYFAV, UPCOMMING,
                // HISTORY, and stays unchanged when all are empty. Example: MYFAV empty, CURRENT
                // empty, ACTIVE with 2 offers and visibleTabs [CURRENT, ACTIVE] gives ACTIVE on
                // page 1.
                if (!TextUtils.isEmpty(category)
                        && offers
                        .getCampaignsFor(currentTab).size()
                        <= 0) {
                    if (offers
                            .getCampaignsFor(HomeTab.CURRENT).size() > 0) {
                        currentTab = HomeTab.CURRENT;
                    } else if (offers
                            .getCampaignsFor(HomeTab.ACTIVE).size() > 0) {
                        currentTab = HomeTab.ACTIVE;
                    } else if (offers
                            .getCampaignsFor(HomeTab.MYFAV).size() > 0) {
                        currentTab = HomeTab.MYFAV;
                    } else if (offers
                            .getCampaignsFor(HomeTab.UPCOMMING).size() > 0) {
                        currentTab = HomeTab.UPCOMMING;
                    } else if (offers
                            .getCampaignsFor(HomeTab.HISTORY).size() > 0) {
                        currentTab = HomeTab.HISTORY;
                    }
                    topPager
                            .setCurrentItem((visibleTabs.indexOf(currentTab) != -1) ? visibleTabs
                                    .indexOf(currentTab) : 0);
                } else {
                    selectOfferPage();
                }
            }
        }
        // When weather data exists the weather widget adapter is rebuilt instead of the featured
        // list adapter.
        if (!toState) {
            if (WeatherManager.getInstance().isWeatherAvailable()) {
                featureSectionHelper.initAdapter();
            } else {
                // A new FeaturedPagerAdapter is not attached here; onResult sets it on
                // offersPager when that pager has no adapter. Only a reused adapter reloads its
                // offers.
                if (listAdapter == null) {
                    listAdapter = new FeaturedPagerAdapter( getActivity(), countryCode );
                    listAdapter.setSourceKeyAndTab( countryCode, currentTab );
                } else {
                    listAdapter.setSourceKeyAndTab( countryCode, currentTab );
                    listAdapter.reloadOffers();
                }
            }
        }
    }

    /**
     * Rebuilds one square dot per featured item, each offers_indicator_width on a side with a left
     * margin of offers_indicator_margin, and recolours them for currentIndex. With count 0 the
     * strip is left empty.
     */
    private void buildIndicators(int count) {
        indicatorContainer.removeAllViews();
        // Any running timer is stopped before the dots it might refer to are replaced.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(getActivity());
            indicator.setBackgroundResource(DrawableIds.ic_about);
            LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams
                    ((int) getResources().getDimension(R.dimen.offers_indicator_width),
                            (int) getResources().getDimension(R.dimen.offers_indicator_width));
            indicatorParam.setMargins((int) getResources().getDimension(R.dimen.offers_indicator_margin), 0, 0, 0);
            indicator.setLayoutParams(indicatorParam);
            indicatorContainer.addView(indicator);
        }
        // The placeholder backgrounds set in the loop are replaced here with the white and orange
        // shapes.
        highlightIndicator(currentIndex);
    }

    /**
     * Paints every dot white and the one at position orange; a position at or past the dot count
     * leaves all colours unchanged.
     */
    public void highlightIndicator(int position) {
        if (indicatorContainer.getChildCount() > position) {
            for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
                indicatorContainer.getChildAt(i).setBackgroundResource
                        (DrawableIds.shape_offers_indicator_white);
            }
            indicatorContainer.getChildAt(position).setBackgroundResource(
                    DrawableIds.shape_offers_indicator_orange);
        }
    }

    /**
     * Gives exactly one of the five tabs the orange background and a visible indicator; the others
     * get menu_background and INVISIBLE indicators, which keep their layout space. Any other
     * HomeTab value, such as FEATURED, changes nothing.
     */
    protected void highlightNavigationTab(HomeTab homeTab) {
        Logger.info(LOG_TAG, "changeNavigationIndex: " + homeTab.toString());
        if (homeTab == HomeTab.CURRENT) {
            currentTab2.setBackgroundResource(R.color.orange);
            activeTab.setBackgroundResource(R.color.menu_background);
            favText.setBackgroundResource(R.color.menu_background);
            upcomingText.setBackgroundResource(R.color.menu_background);
            historyText.setBackgroundResource(R.color.menu_background);
            currentIndicator.setVisibility(View.VISIBLE);
            activeIndicator.setVisibility(View.INVISIBLE);
            favIndicator.setVisibility(View.INVISIBLE);
            upcomingIndicator.setVisibility(View.INVISIBLE);
            historyIndicator.setVisibility(View.INVISIBLE);
        } else if (homeTab == HomeTab.ACTIVE) {
            currentTab2.setBackgroundResource(R.color.menu_background);
            activeTab.setBackgroundResource(R.color.orange);
            favText.setBackgroundResource(R.color.menu_background);
            upcomingText.setBackgroundResource(R.color.menu_background);
            historyText.setBackgroundResource(R.color.menu_background);
            currentIndicator.setVisibility(View.INVISIBLE);
            activeIndicator.setVisibility(View.VISIBLE);
            historyIndicator.setVisibility(View.INVISIBLE);
            favIndicator.setVisibility(View.INVISIBLE);
            upcomingIndicator.setVisibility(View.INVISIBLE);

        } else if (homeTab == HomeTab.MYFAV) {
            currentTab2.setBackgroundResource(R.color.menu_background);
            activeTab.setBackgroundResource(R.color.menu_background);
            favText.setBackgroundResource(R.color.orange);
            upcomingText.setBackgroundResource(R.color.menu_background);
            historyText.setBackgroundResource(R.color.menu_background);
            currentIndicator.setVisibility(View.INVISIBLE);
            activeIndicator.setVisibility(View.INVISIBLE);
            favIndicator.setVisibility(View.VISIBLE);
            upcomingIndicator.setVisibility(View.INVISIBLE);
            historyIndicator.setVisibility(View.INVISIBLE);
        } else if (homeTab == HomeTab.UPCOMMING) {
            currentTab2.setBackgroundResource(R.color.menu_background);
            activeTab.setBackgroundResource(R.color.menu_background);
            favText.setBackgroundResource(R.color.menu_background);
            upcomingText.setBackgroundResource(R.color.orange);
            historyText.setBackgroundResource(R.color.menu_background);
            currentIndicator.setVisibility(View.INVISIBLE);
            activeIndicator.setVisibility(View.INVISIBLE);
            favIndicator.setVisibility(View.INVISIBLE);
            upcomingIndicator.setVisibility(View.VISIBLE);
            historyIndicator.setVisibility(View.INVISIBLE);
        } else if (homeTab == HomeTab.HISTORY) {
            currentTab2.setBackgroundResource(R.color.menu_background);
            activeTab.setBackgroundResource(R.color.menu_background);
            favText.setBackgroundResource(R.color.menu_background);
            upcomingText.setBackgroundResource(R.color.menu_background);
            historyText.setBackgroundResource(R.color.orange);
            currentIndicator.setVisibility(View.INVISIBLE);
            activeIndicator.setVisibility(View.INVISIBLE);
            favIndicator.setVisibility(View.INVISIBLE);
            upcomingIndicator.setVisibility(View.INVISIBLE);
            historyIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Pull-to-refresh works only while the app bar is fully expanded. Example: with mState IDLE
     * the gesture stays disabled even when enabled is true.
     */
    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(mState == AppBarState.EXPANDED && enabled);
    }

    /**
     * Weather-mode counterpart of updateFeaturedPage; it records the featured count but does not
     * rebuild the dots. Returns at once when the fragment is detached.
     */
    public void showFeaturedPage(int counts, String message) {
        if (getActivity() != null) {
            itemCount = counts;
            // When tab switching is locked the feature-section layout is shown, which undoes the
            // GONE that onResult set just before calling here.
            if (tabSwitchLocked) {
                getView().findViewById(R.id.featueSectionlayout).setVisibility(View.VISIBLE);
                requestOperatorDetection();
                // Different feature-section message when reward-only mode was enabled
                if (account.getBooleanValue(PrefKey.WAS_REWARD_ONLY_ENABLED, true)
                        && account.getBooleanValue(PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true)) {
                    noFeaturedOfferText.setText(AppUtils.getStringResource(ResourceIds.feature_message_when_Reward_enable_first_login));
                }
                leaveVpnMode();
                featuredOperatorContainer.setVisibility(View.VISIBLE);
                featureBlankText.setVisibility(View.GONE);
            } else {
                // Unlocked, the collapsing app bar is restored and the weather widget is shown and
                // refreshed.
                leaveVpnMode();
                getView().findViewById(R.id.widgetlayout).setVisibility(View.VISIBLE);
                featureSectionHelper.updateWeatherUi();
                featureSectionHelper.initAdapter();
            }
        }
    }

    /**
     * Enabled gives the app bar its full featured height, scroll-and-enter-collapsed flags on the
     * upper container and a FlingBehavior; disabled gives it zero height, no scroll flags and no
     * behaviour. The upper container's params are changed in place, while the app bar's params are
     * set again to request a new layout.
     */
    public void setCollapsingEnabled(boolean enabled) {
        AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) upperContainer
                .getLayoutParams();
        CoordinatorLayout.LayoutParams appBarParam = (CoordinatorLayout.LayoutParams) appBarLayout
                .getLayoutParams();
        if (enabled) {
            appBarParam.height = getResources().getDimensionPixelSize(
                    R.dimen.featured_container_height);
            param.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
            appBarParam.setBehavior(new FlingBehavior());
        } else {
            appBarParam.height = 0;
            param.setScrollFlags(0);
            appBarParam.setBehavior(null);
        }
        appBarLayout.setLayoutParams(appBarParam);
    }

    /**
     * Refreshes the tab model before the pagers so refreshPagers sees the new visibleTabs and
     * currentTab; toVpn is passed through as refreshPagers' toState.
     */
    public void refreshOffers(boolean toVpn) {
        refreshTabs();
        noOp();
        // Without a search category the empty text is the inherited message for the current tab;
        // with one, emptyStateShown is cleared first and the inherited search message is shown.
        if (TextUtils.isEmpty( category )) {
            String emptyMessage = getOffersEmptyMessage(currentTab, true);
            featureBlankText.setText(emptyMessage);
        } else {
            emptyStateShown = false;
            showSearchEmptyMessage(featureBlankText);
        }
        refreshPagers(toVpn);
    }

    private void noOp() {
    }

    /**
     * The refreshing flag is used as the enabled flag: true re-enables the gesture only when
     * expanded, false disables it.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        setRefreshEnabled(refreshing);
    }

    // TODO reset filter
    @Override
    public void onClaimStateChanged(boolean visible, int requestCode, int resultCode,
                                    OfferType offerType, boolean shouldUpdate) {
        // Acts only when the claim view is visible and an update is requested: pending data is
        // cleared, the tab pager moves to ACTIVE (or page 0 when ACTIVE is not visible) and the
        // pagers are refreshed, which can move currentTab again if a category is set and ACTIVE is
        // empty.
        if (visible && shouldUpdate) {
            offers.clearPending();
            currentTab = HomeTab.ACTIVE;
            topPager
                    .setCurrentItem((visibleTabs.indexOf(currentTab) != -1) ? visibleTabs
                            .indexOf(currentTab) : 0);
            refreshPagers(false);
        }
    }

    /**
     * List-mode counterpart of showFeaturedPage with three cases: tab switching locked, no
     * featured items, or some featured items. In every case while attached it then clamps
     * currentIndex and redraws the dots for the new count.
     */
    public void updateFeaturedPage(int counts, String message) {
        if (getActivity() != null) {
            itemCount = counts;
            if (tabSwitchLocked) {
                requestOperatorDetection();
                // Different feature-section message when reward-only mode was enabled
                if (account.getBooleanValue(PrefKey.WAS_REWARD_ONLY_ENABLED, true)
                        && account.getBooleanValue(PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true)) {
                    noFeaturedOfferText.setText(AppUtils.getStringResource(ResourceIds.feature_message_when_Reward_enable_first_login));
                }
                leaveVpnMode();
                featuredOperatorContainer.setVisibility(View.VISIBLE);
                featureBlankText.setVisibility(View.GONE);
            } else if (itemCount == 0) {
                if (emptyStateShown) {
                    leaveVpnMode();
                    featuredOperatorContainer.setVisibility(View.VISIBLE);
                    featureBlankText.setVisibility(View.GONE);
                } else {
                    featuredOperatorContainer.setVisibility(View.GONE);
                    featureBlankText.setVisibility(View.VISIBLE);
                    // Example: zero items, emptyStateShown false, an empty message and offers not
                    // showing anything makes resetVpnUi collapse the app bar to zero height.
                    if (!offers.isShowingOffers() && TextUtils.isEmpty(message)) {
                        resetVpnUi();
                    }
                }
            } else {
                leaveVpnMode();
                featuredOperatorContainer.setVisibility(View.GONE);
                featureBlankText.setVisibility(View.GONE);
            }
            clampCurrentIndex();
            buildIndicators(itemCount);
        }
    }


    /**
     * Callback with the result query; returns early unless the fragment is attached with a view.
     * The tab model is refreshed before the featured section because both featured handlers and
     * the final check read tabSwitchLocked and visibleTabs.
     */
    @Override
    public void onResult(String query) {
        if (getActivity() == null || getView() == null)
            return;
        promoController.updateVisibility();
        SearchEventTracker.getInstance().addCampaignIds(query);
        // Count badges are shown only for non-zero counts and hidden otherwise.
        int currentOffers = offers.getCampaignsFor( HomeTab.CURRENT ).size();
        if (currentOffers > 0) {
            currentOffersCount.setVisibility(View.VISIBLE);
            currentOffersCount.setText(String.valueOf(currentOffers));
        } else {
            currentOffersCount.setVisibility(View.GONE);
        }
        int activeOffers = offers.getCampaignsFor( HomeTab.ACTIVE ).size();
        if (activeOffers > 0) {
            activeOffersCount.setVisibility(View.VISIBLE);
            activeOffersCount.setText(String.valueOf(activeOffers));
        } else {
            activeOffersCount.setVisibility(View.GONE);
        }
        refreshOffers(false);
        // In weather mode the featured list section is hidden first and showFeaturedPage may show
        // it again when locked; otherwise the list section replaces the weather widget.
        if (WeatherManager.getInstance().isWeatherAvailable()) {
            getView().findViewById(R.id.featueSectionlayout).setVisibility(View.GONE);
            showFeaturedPage( offers.getCampaignsFor( HomeTab.FEATURED ).size(), query );
            featureSectionHelper.attachAdapter();
        } else {
            getView().findViewById(R.id.featueSectionlayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.widgetlayout).setVisibility(View.GONE);
            updateFeaturedPage( offers.getCampaignsFor( HomeTab.FEATURED ).size(), query );
            // The featured list adapter is attached only once; later results reuse whichever
            // adapter the pager holds.
            if (offersPager.getAdapter() == null) {
                offersPager.setAdapter(listAdapter);
            }
        }
        // Runs only after offers report ready and while tab switching is unlocked. A lone CURRENT
        // tab with no pending rewards sends the no-offers event; any other case shows the
        // first-time intro and may run the one-time permission check.
        if (!tabSwitchLocked && offers.isReady()) {
            if (!offers.hasPendingRewards() && visibleTabs.size() == 1) {
                sendNoOffersMessage();
            } else {
                showHomeIntroIfFirstTime();
                boolean allWebOffers = true;
                List<CatalogData.Campaign> campaigns = offers.getCategories();
                // A null or empty category list leaves allWebOffers true, so the check below is
                // skipped.
                if (campaigns != null && campaigns.size() > 0) {
                    for (CatalogData.Campaign campaign : campaigns) {
                        if (!campaign.isWebOffer()) {
                            allWebOffers = false;
                            break;
                        }
                    }
                }
                // Only on the first load, and only when some offer is not a web offer
                if (!allWebOffers && firstLoad) {
                    firstLoad = false;
                    if (offers.hasActiveOffers() && UsageAccessDialog.checkPermission(getActivity())) {
                        ((VpnBaseActivity) getActivity()).onVpnFailed();
                    }
                }
            }
        }
    }

    /**
     * Turns raw app bar offsets into EXPANDED, COLLAPSED or IDLE and reports only transitions to
     * onStateChanged, while every offset also updates the shared count and the tab page margins.
     */
    public abstract class AppBarStateListener implements
            AppBarLayout.OnOffsetChangedListener {

        /**
         * Starting as IDLE means the first offset of 0 reports EXPANDED.
         */
        private OffersListFragment.AppBarState lastState = OffersListFragment.AppBarState.IDLE;

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            sdk.common.ui.util.AppUtils.setCount(i);
            updateNoOfferMargin(i);
            // Example: with a total scroll range of 300, offset -150 reports IDLE, -300 or below
            // reports COLLAPSED and 0 reports EXPANDED.
            if (i == 0) {
                if (lastState != AppBarState.EXPANDED) {
                    onStateChanged(appBarLayout,
                            OffersListFragment.AppBarState.EXPANDED);
                }
                lastState = AppBarState.EXPANDED;
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (lastState != AppBarState.COLLAPSED) {
                    onStateChanged(appBarLayout,
                            OffersListFragment.AppBarState.COLLAPSED);
                }
                lastState = AppBarState.COLLAPSED;
            } else {
                if (lastState != AppBarState.IDLE) {
                    onStateChanged(appBarLayout,
                            OffersListFragment.AppBarState.IDLE);
                }
                lastState = AppBarState.IDLE;
            }
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout,
                                            OffersListFragment.AppBarState state);
    }

    /**
     * SHOW adds the tab to visibleTabs, so call order sets tab order, marks the enum constant
     * visible and shows its layout. HIDE only clears the flag and hides the layout without
     * touching the list, which relies on refreshTabs clearing it first. Showing a tab twice
     * without a clear adds it twice.
     */
    private void applySectionVisibility(CategoryListFragment.SectionVisibility visibility) {
        switch (visibility) {
            case SHOW_CURRENT:
                visibleTabs.add( HomeTab.CURRENT );
                HomeTab.CURRENT.setVisible(true);
                currentOffersLayout.setVisibility(View.VISIBLE);
                break;
            case SHOW_ACTIVE:
                visibleTabs.add( HomeTab.ACTIVE );
                HomeTab.ACTIVE.setVisible(true);
                activeOffersLayout.setVisibility(View.VISIBLE);
                break;
            case SHOW_MY_FAVES:
                visibleTabs.add( HomeTab.MYFAV );
                HomeTab.MYFAV.setVisible(true);
                favOffersLayout.setVisibility(View.VISIBLE);
                break;
            case SHOW_UPCOMMING:
                visibleTabs.add( HomeTab.UPCOMMING );
                HomeTab.UPCOMMING.setVisible(true);
                upcomingOffersLayout.setVisibility(View.VISIBLE);
                break;
            case SHOW_HISTORY:
                visibleTabs.add( HomeTab.HISTORY );
                HomeTab.HISTORY.setVisible(true);
                historyOffersLayout.setVisibility(View.VISIBLE);
                break;
            case HIDE_CURRENT:
                HomeTab.CURRENT.setVisible(false);
                currentOffersLayout.setVisibility(View.GONE);
                break;
            case HIDE_ACTIVE:
                HomeTab.ACTIVE.setVisible(false);
                activeOffersLayout.setVisibility(View.GONE);
                break;
            case HIDE_MY_FAVES:
                HomeTab.MYFAV.setVisible(false);
                favOffersLayout.setVisibility(View.GONE);
                break;
            case HIDE_UPCOMMING:
                HomeTab.UPCOMMING.setVisible(false);
                upcomingOffersLayout.setVisibility(View.GONE);
                break;
            case HIDE_HISTORY:
                HomeTab.HISTORY.setVisible(false);
                historyOffersLayout.setVisibility(View.GONE);
                break;
        }
    }

}
