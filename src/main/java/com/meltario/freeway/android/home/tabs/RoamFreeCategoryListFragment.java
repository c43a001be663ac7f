/*
 * Builds a home screen that shows offer sections as pages of a pager, with a featured-offer
 * carousel and its dot indicators in a collapsing app bar above them. onViewCreated registers with
 * the inherited offers source and requests offers; each onResult then recounts campaigns, calls
 * reloadOffers and afterwards updateFeatureState, which sizes the carousel and rebuilds its dots.
 * reloadOffers runs refreshSections first, so the lock flag and visibleSections are settled before
 * refreshOffers hands them to the section pager adapter. The app bar switches between a featured
 * layout and a zero-height layout, and AppSession's logged-in flag records which of the two is
 * active. Reward and image listeners are added in onStart and removed in onStop.
 */
package com.meltario.freeway.android.home.tabs;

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

import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.binding.Injector;
import app.context.AppContext;
import vms.com.vn.mobifonego.R;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppInstallDialogHandler;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.FlingBehavior;
import com.meltario.freeway.android.ImageLoader;
import com.meltario.freeway.android.MpccActivationHandler;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.RewardClaimHelper;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.TriposoManager;
import com.meltario.freeway.android.adapter.FeaturedPagerAdapter;
import com.meltario.freeway.android.adapter.OffersPagerAdapter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.SearchEventTracker;
import com.meltario.freeway.android.common.AppSession;
import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.UsageAccessDialog;
import com.meltario.freeway.android.ui.StatusBarController;
import com.meltario.freeway.android.ui.fragments.OffersListFragment;
import com.meltario.freeway.android.vpn.ui.VpnBaseActivity;
import com.meltario.freewaysdk.android.OperatorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;

/**
 * Uses the inherited offers, account, currentTab, category, countryCode, tabSwitchLocked and
 * emptyStateShown; the fragment itself is passed as listener to the offers source, the reward
 * claim helper and the image loader.
 */
@SuppressWarnings("ResourceType")
public class RoamFreeCategoryListFragment extends OffersListFragment {

    /**
     * Tag built by LogFormatter under the COMMON_UI module, used by every Logger.info call in this
     * class.
     */
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "RoamFreeCategoryListFragment");
    RelativeLayout currentOffersContainer, activeOffersContainer, favOffersContainer;
    ViewPager offerViewPager;
    private RelativeLayout featuredOperatorContainer;
    private TextView offerCountText, activeCountText, offerText, activeText, favText;
    private ImageView currentIndicator, activeIndicator, favIndicator;

    private TextView featureBlankText;
    private TextView offerBlankText;
    private RelativeLayout counterContainer, currentOffersTab, activeOffersTab;
    private LinearLayout rewardStatusBar;
    private ImageLoader imageLoader = Injector.get(ImageLoader.class);
    private SwipeRefreshLayout swipeRefresh;
    private AppBarLayout appBarLayout;
    private ViewPager offersPager;
    private LinearLayout indicatorLayout;
    private TextView noFeaturedOfferText;
    private HorizontalScrollView indicatorScrollView;
    private OffersPagerAdapter offersAdapter;
    private FeaturedPagerAdapter featuredAdapter;
    private int offerCount = 0; // featured pages; one more for the RoamFree brand while tabs are not locked
    /**
     * Carousel page to restore after a rebuild; read by moveToPreviousOffer and rebuildIndicators,
     * and reset to 0 there when it is past the last page.
     */
    int currentIndex = 0;
    private LinearLayout rewardEmptyStatusBar;

    /**
     * Pull-to-refresh can only be enabled while this is EXPANDED, as checked in setRefreshEnabled.
     */
    AppBarState mState = AppBarState.EXPANDED;
    /**
     * Cancelled and cleared each time the dots are rebuilt in rebuildIndicators.
     */
    private Timer indicatorTimer;
    /**
     * Cleared the first time onResult finds a non-web category, so the onVpnFailed check runs at
     * most once per fragment instance.
     */
    private boolean firstVisit = true;
    private LinearLayout upperViewPagerContainer;
    private RelativeLayout bottomViewPagerContainer;
    private StatusBarController offersHelper;
    /**
     * One listener shared by the tab containers, the counters, the reward bars and both pager
     * containers.
     */
    private View.OnClickListener clickListener = new TabClickListener(this);
    private View grayoutSection;

    /**
     * Set when refreshSections moves off a hidden current tab, so selectSectionPage goes to page
     * 0; cleared at the start of each refreshSections.
     */
    private boolean switchingSection = false;

    /**
     * Ordered tabs backing the section pager; a tab's index in this list is its page number.
     * DATA_PACKS is never added here, only its container is shown or hidden.
     */
    List<AppUtils.HomeTab> visibleSections = new ArrayList<>();
    private LinearLayout allTabLinear;

    /**
     * Each value maps to exactly one case in applySectionVisibility: SHOW values add the tab and
     * show its container, HIDE values only hide them.
     */
    static enum SectionVisibility {
        SHOW_EXPLORE, SHOW_NEAR_ME, SHOW_DATA_PACKS, HIDE_EXPLORE, HIDE_NEAR_ME, HIDE_DATA_PACKS
    }

    /**
     * The page is the index of currentTab in visibleSections, with 0 when it is absent or a
     * section switch is in progress; e.g. [EXPLORE, NEAR_ME] with NEAR_ME gives page 1, with
     * DATA_PACKS gives page 0.
     */
    private void selectSectionPage() {
        if (switchingSection) {
            offerViewPager.setCurrentItem(0);
        } else {
            int currentTabIndex = visibleSections.indexOf(currentTab) != -1 ? visibleSections.indexOf(currentTab) : 0;
            offerViewPager.setCurrentItem(currentTabIndex);
        }
    }

    /**
     * Rebuilds visibleSections and the tab bar from current data. The list starts as just EXPLORE,
     * which is what remains when tabs are locked.
     */
    private void refreshSections() {
        switchingSection = false;
        visibleSections.clear();
        visibleSections.add(AppUtils.HomeTab.EXPLORE);
        Logger.info(TAG, "IS_COUNTRY_SUPPORTED: " +
                account.getBooleanValue(PreferenceHelper.PrefKey.IS_COUNTRY_SUPPORTED, true));
        Logger.info(TAG, "IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE: " +
                account.getBooleanValue(PreferenceHelper.PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true));
        Logger.info(TAG, "IS_REWARD_ENABLED: " +
                (AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name())));

        // Tabs lock only when EXPLORE has campaigns and its first one is hidden; an empty EXPLORE
        // list leaves them unlocked.
        boolean locked = false;
        List<CatalogData.Campaign> offers = this.offers.getCampaignsFor(AppUtils.HomeTab.EXPLORE);
        if (offers.size() == 0) {
            locked = false;
        } else {
            CatalogData.Campaign offer = offers.get(0);
            if (offer.isHidden()) {
                locked = true;
            }
        }

        // The lock goes to the inherited flag, the activity and the gray overlay together, so
        // updateFeatureState and onResult see the same value later in the same refresh.
        this.tabSwitchLocked = locked;
        ((VpnBaseActivity) getActivity()).onVpnStatusChanged(locked);
        grayoutSection.setVisibility(locked ? View.VISIBLE : View.GONE);
        // Unlocked: the list is rebuilt from data, so EXPLORE appears only with campaigns and
        // NEAR_ME only with location highlights; e.g. no EXPLORE campaigns but highlights gives
        // [NEAR_ME].
        if (!locked) {
            visibleSections.clear();
            applySectionVisibility(this.offers.getCampaignsFor(AppUtils.HomeTab.EXPLORE).size() > 0 ? SectionVisibility.SHOW_EXPLORE : SectionVisibility.HIDE_EXPLORE);
            applySectionVisibility((TriposoManager.getInstance().getHighlights().size() > 0) ? SectionVisibility.SHOW_NEAR_ME : SectionVisibility.HIDE_NEAR_ME);
            applySectionVisibility((MpccActivationHandler.getInstance().isMpccActivated()) ? SectionVisibility.SHOW_DATA_PACKS : SectionVisibility.HIDE_DATA_PACKS);
        }
        // With one section the tab bar stays only when Mpcc is activated, the case in which the
        // data packs container is shown beside that section.
        if (visibleSections.size() == 1) {
            if (MpccActivationHandler.getInstance().isMpccActivated()) {
                allTabLinear.setVisibility(View.VISIBLE);
            } else {
                allTabLinear.setVisibility(View.GONE);
            }
        } else {
            if (allTabLinear.getVisibility() == View.GONE) {
                allTabLinear.setVisibility(View.VISIBLE);
            }
        }

        // If the current tab was flagged invisible above, NEAR_ME and any other tab are replaced:
        // EXPLORE goes to NEAR_ME, everything else to EXPLORE, and the tab bar is repainted.
        if (!currentTab.isVisible()) {
            switchingSection = true;
            currentTab = currentTab == AppUtils.HomeTab.EXPLORE ? AppUtils.HomeTab.NEAR_ME : AppUtils.HomeTab.EXPLORE;
            updateNavigationTabs(currentTab);
        }
    }

    /**
     * Acts only while the zero-height layout from showNoOffersState is active; restores the
     * featured app bar, clears the flag and tells the activity loading has ended, so repeated
     * calls do nothing.
     */
    private void resetFeaturedLayout() {
        if (AppSession.isLoggedIn()) {
            setFeaturedLayout(true);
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
     * Location updates start before any offer request, the default tab is EXPLORE, and the layout
     * flag is cleared so the first showNoOffersState takes effect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TriposoManager.getInstance().startLocationUpdates();
        currentTab = AppUtils.HomeTab.EXPLORE;
        AppSession.setLoggedIn(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_category_list_roam_free, container, false);
        // Created before the view lookups and bound to rootView only at the end, after every view
        // field is assigned.
        offersHelper = new StatusBarController(getActivity());

        offerViewPager = (ViewPager) rootView.findViewById(R.id.offer_view_pager);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        grayoutSection = rootView.findViewById(R.id.grayout_section);
        // Inherited setup hook for the swipe layout; the gesture is later gated by
        // setRefreshEnabled.
        setupRefresh(swipeRefresh);
        currentOffersContainer = (RelativeLayout) rootView.findViewById(R.id.rl_current_offers);
        allTabLinear = (LinearLayout) rootView.findViewById(R.id.alltablinear);
        upperViewPagerContainer = (LinearLayout) rootView.findViewById(R.id.upper_view_pager_container);
        bottomViewPagerContainer = (RelativeLayout) rootView.findViewById(R.id.bottom_view_pager_container);
        activeOffersContainer = (RelativeLayout) rootView.findViewById(R.id.rl_active_offers);
        favOffersContainer = (RelativeLayout) rootView.findViewById(R.id.rl_fav_offers);
        featuredOperatorContainer = (RelativeLayout) rootView.findViewById(R.id.featured_opertor_identification_container);

        noFeaturedOfferText = (TextView) rootView.findViewById(R.id.no_featured_offer_text);
        noFeaturedOfferText.setTypeface(NetworkUtils.bodyTypeface);
        currentOffersTab = (RelativeLayout) rootView.findViewById(R.id.tv_current_offers);
        offerCountText = (TextView) rootView.findViewById(R.id.offer_txt_value);
        offerText = (TextView) rootView.findViewById(R.id.offer_txt);
        offerText.setTypeface(NetworkUtils.captionTypeface);
        activeOffersTab = (RelativeLayout) rootView.findViewById(R.id.tv_active_offers);
        activeCountText = (TextView) rootView.findViewById(R.id.active_txt_value);
        activeText = (TextView) rootView.findViewById(R.id.active_txt);
        activeText.setTypeface(NetworkUtils.captionTypeface);
        favText = (TextView) rootView.findViewById(R.id.tv_fav_offers);
        TextView featuredOffer = (TextView) rootView.findViewById(R.id.featured_offer);
        featuredOffer.setTypeface(NetworkUtils.bodyTypeface);
        // The featured heading is styled but kept hidden in this layout.
        featuredOffer.setVisibility(View.GONE);
        TextView creditText = (TextView) rootView.findViewById(R.id.credit_text);
        counterContainer = (RelativeLayout) rootView.findViewById(R.id.counter_container);
        rewardStatusBar = (LinearLayout) rootView.findViewById(R.id.reward_status_bar);
        creditText.setTypeface(NetworkUtils.numberTypeface);
        favText.setTypeface(NetworkUtils.captionTypeface);

        currentIndicator = (ImageView) rootView.findViewById(R.id.iv_current_indicator);
        activeIndicator = (ImageView) rootView.findViewById(R.id.iv_active_indicator);
        favIndicator = (ImageView) rootView.findViewById(R.id.iv_fav_indicator);

        featureBlankText = (TextView) rootView.findViewById(R.id.feature_blank);
        offerBlankText = (TextView) rootView.findViewById(R.id.offer_blank);

        rewardEmptyStatusBar = (LinearLayout) rootView.findViewById(R.id.reward_empty_status_bar);

        // Containers, counters, reward bars and both pager containers all route clicks to the same
        // shared listener.
        currentOffersContainer.setOnClickListener(clickListener);
        activeOffersContainer.setOnClickListener(clickListener);
        favOffersContainer.setOnClickListener(clickListener);

        counterContainer.setOnClickListener(clickListener);
        rewardStatusBar.setOnClickListener(clickListener);

        upperViewPagerContainer.setOnClickListener(clickListener);
        bottomViewPagerContainer.setOnClickListener(clickListener);
        rewardEmptyStatusBar.setOnClickListener(clickListener);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));
        offersPager = (ViewPager) rootView.findViewById(R.id.viewpager_offers);

        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_offer_indicator);
        indicatorScrollView = (HorizontalScrollView) rootView.findViewById(R.id.viewPager_indicator_scrollview);
        // Default carousel message; updateFeatureState may replace it when tabs are locked and
        // both preference checks pass.
        noFeaturedOfferText.setText(AppUtils.getStringResource(ResourceIds.we_cannot_determine_which_offers_are_available_for_you));
        // The section pager and the featured carousel each get their own page listener holding
        // this fragment.
        offerViewPager.addOnPageChangeListener(new PagerSelectionListener(this));
        offersPager.addOnPageChangeListener(new PagerStateListener(this));
        offersHelper.bindViews(rootView);
        return rootView;
    }

    /**
     * Releases the offers source that onViewCreated subscribed to and resets the install dialog
     * handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppInstallDialogHandler.getInstance().resetDialog();
        offers.release();
    }

    /**
     * Advances the install dialog, reports to the activity when usage access is not granted, then
     * starts the status helper and the image and reward listeners.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppInstallDialogHandler.getInstance().advanceDialog();
        if (!UsageAccessDialog.checkPermission(getActivity())) {
            ((VpnBaseActivity) getActivity()).onVpnDisconnected();
        }
        offersHelper.register();
        imageLoader.addObserver(this);
        RewardClaimHelper.getInstance().addListener(this);
    }

    /**
     * Removes the image and reward listeners added in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        RewardClaimHelper.getInstance().removeListener(this);
        imageLoader.deleteObserver(this);
    }

    /**
     * The fragment subscribes to the offers source before the request is issued, then paints the
     * tabs and builds the pager from whatever data is already there.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        offers.addListener(this);

        AppSession.setSessionToken(countryCode);
        AppSession.setPhoneNumber(category);
        offers.requestOffers(countryCode, category, currentTab);
        updateNavigationTabs(currentTab);
        reloadOffers(false);
    }

    /**
     * First call creates the section adapter and attaches it; later calls update its tabs and
     * choose a page. When not online and a category is set but currentTab has no campaigns, it
     * falls back to EXPLORE, else NEAR_ME, else keeps the tab, then pages to its index or 0.
     */
    private void refreshOffers(boolean wasOnline) {
        if (offersAdapter == null) {
            offersAdapter = new OffersPagerAdapter(getActivity().getSupportFragmentManager());
            offersAdapter.setTabs(visibleSections, currentTab);
            offerViewPager.setAdapter(offersAdapter);
        } else {
            offersAdapter.setTabs(visibleSections, currentTab);
            if (!wasOnline) {
                if (!TextUtils.isEmpty(category) && (offers.getCampaignsFor(currentTab).size() <= 0)) {
                    if (offers.getCampaignsFor(AppUtils.HomeTab.EXPLORE).size() > 0) {
                        currentTab = AppUtils.HomeTab.EXPLORE;
                    } else if (offers.getCampaignsFor(AppUtils.HomeTab.NEAR_ME).size() > 0) {
                        currentTab = AppUtils.HomeTab.NEAR_ME;
                    }
                    offerViewPager.setCurrentItem(visibleSections.indexOf(currentTab) == -1 ? 0 : visibleSections.indexOf(currentTab));
                } else {
                    selectSectionPage();
                }
            } else {
                selectSectionPage();
            }
        }
        // The featured adapter is created or reloaded only on refreshes that were not online. On
        // first creation, setSourceKeyAndTab is called without reloadOffers.
        if (!wasOnline) {
            // The featured adapter made here is attached to the carousel in onResult, only when
            // the carousel has no adapter yet.
            if (featuredAdapter == null) {
                featuredAdapter = new FeaturedPagerAdapter(getActivity(), countryCode);
                featuredAdapter.setSourceKeyAndTab(countryCode, currentTab);
            } else {
                featuredAdapter.setSourceKeyAndTab(countryCode, currentTab);
                featuredAdapter.reloadOffers();
            }
        }
    }

    /**
     * Restores the carousel to currentIndex, wrapping to 0 when the page count shrank; e.g.
     * currentIndex 4 with offerCount 3 shows page 0. Nothing happens with 0 pages.
     */
    private void moveToPreviousOffer() {
        if (offerCount > 0) {//make sure not the empty case
            if (currentIndex > offerCount - 1) currentIndex = 0;
            offersPager.setCurrentItem(currentIndex);
        }
    }

    private void resetPendingState() {
    }

    /**
     * Guarded by the session flag, so the app bar collapse, the activity call and the zeroed count
     * happen once until resetFeaturedLayout clears it; the message is sized for offset 0.
     * Pull-to-refresh is enabled on every call.
     */
    private void showNoOffersState() {
        if (!AppSession.isLoggedIn()) {
            setFeaturedLayout(false);
            AppSession.setLoggedIn(true);
            ((VpnBaseActivity) getActivity()).onVpnLoadingChanged(true);
            sdk.common.ui.util.AppUtils.setCount(0);
            setNoOfferMessage(0);
        }
        swipeRefresh.setEnabled(true);
    }

    /**
     * The static flag is consumed before tracking, so the event is sent once while the flag stays
     * false.
     */
    private void promptWifiOff() {
        if (SdkConfig.notificationsEnabled) {
            SdkConfig.notificationsEnabled = false;
            MetricsTracker tracker = Injector.get(MetricsTracker.class);
            tracker.trackEvent(MetricsTracker.EventType.TURN_OFF_WIFI_TO_DETECT_OPERATOR);
        }
    }

    /**
     * Same one-shot pattern as promptWifiOff; the event carries mcc and mnc from the first two SIM
     * operator parts when present, and the operator name when non-empty.
     */
    private void sendNoOffersMessage() {
        if (SdkConfig.trackingEnabled) {
            SdkConfig.trackingEnabled = false;
            String operatorName = NetworkUtils.getNetworkOperatorName2(AppContext.getContext());
            String[] operatorParts = NetworkUtils.getSimOperatorParts(AppContext.getContext());
            MetricsTracker tracker = Injector.get(MetricsTracker.class);
            Map<String, Object> data = new HashMap<>();
            if (operatorParts != null && operatorParts.length > 0) {
                data.put(MetricsTracker.EventField.mcc.toString(), operatorParts[0]);
                data.put(MetricsTracker.EventField.mnc.toString(), operatorParts[1]);
            }
            if (!TextUtils.isEmpty(operatorName)) {
                data.put(MetricsTracker.EventField.operatorName.toString(), operatorName);
            }
            tracker.trackEvent(MetricsTracker.EventType.NO_OFFERS_AT_THIS_TIME_MSG, data);
        }
    }

    /**
     * Scrolls only when the dot at index is not visible, placing it 200 px from the left edge;
     * e.g. a dot at x 650 scrolls to 450. index must be an existing child of indicatorLayout.
     */
    void scrollIndicatorTo(int index) {
        Rect scrollBounds = new Rect();
        indicatorScrollView.getHitRect(scrollBounds);

        if (!indicatorLayout.getChildAt(index).getLocalVisibleRect(scrollBounds)) {
            View indicatorView = indicatorLayout.getChildAt(index);
            int targetPosition = (int) indicatorView.getX() - 200;
            indicatorScrollView.scrollTo(targetPosition, 0);
        }
    }

    /**
     * Ignored when detached. Pages are featureCount plus one for the ROAMFREE brand while
     * unlocked, e.g. 2 featured gives 3 pages; locked, empty and non-empty each set the layout,
     * operator container and blank text differently.
     */
    public void updateFeatureState(int featureCount, String errorMessage) {
        if (getActivity() == null)
            return;
        offerCount = BrandConfig.getBrand() == BrandConfig.Brand.ROAMFREE && !tabSwitchLocked ? featureCount + 1 : featureCount;
        // Locked: tracks the wifi event once, swaps the message when both preferences are true
        // (default true), restores the featured layout and shows the operator container.
        if (tabSwitchLocked) {
            promptWifiOff();
            if (account.getBooleanValue(PreferenceHelper.PrefKey.WAS_REWARD_ONLY_ENABLED, true)
                    && account.getBooleanValue(PreferenceHelper.PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true))
                noFeaturedOfferText.setText(AppUtils.getStringResource(ResourceIds.feature_message_when_Reward_enable_first_login));

            resetFeaturedLayout();
            featuredOperatorContainer.setVisibility(View.VISIBLE);
            featureBlankText.setVisibility(View.GONE);
        } else if (offerCount == 0) {
            if (emptyStateShown) {
                resetFeaturedLayout();
                featuredOperatorContainer.setVisibility(View.VISIBLE);
                featureBlankText.setVisibility(View.GONE);
            } else {
                featuredOperatorContainer.setVisibility(View.GONE);
                featureBlankText.setVisibility(View.VISIBLE);
                if (!offers.isLoading() && TextUtils.isEmpty(errorMessage)) {
                    showNoOffersState();
                }
            }
        } else {
            resetFeaturedLayout();
            featuredOperatorContainer.setVisibility(View.GONE);
            featureBlankText.setVisibility(View.GONE);
        }
        // The page is restored before the dots are rebuilt, because rebuildIndicators highlights
        // currentIndex after any wrap to 0.
        moveToPreviousOffer();
        rebuildIndicators(offerCount);
    }

    /**
     * Height comes from the inherited computeListHeight for the given app bar offset; the side
     * margin uses a dimension resource, or 40 when detached. Needs offersAdapter, which
     * refreshOffers creates.
     */
    private void setNoOfferMessage(int verticalOffset) {
        int height = computeListHeight(verticalOffset);
        int leftRightMargin = getActivity() != null ? getActivity().getResources().getDimensionPixelSize(R.dimen.no_offer_available_text_margin_left_right) : 40;
        offersAdapter.updateFragments(height, leftRightMargin);
    }

    /**
     * Cancels any indicator timer, then adds one square dot per page, sized by
     * offers_indicator_width with a left margin of offers_indicator_margin, and highlights the
     * current one.
     */
    private void rebuildIndicators(int offerCount) {
        indicatorLayout.removeAllViews();
        if (indicatorTimer != null) {
            indicatorTimer.cancel();
            indicatorTimer = null;
        }
        for (int i = 0; i < offerCount; i++) {
            ImageView view = new ImageView(getActivity());
            view.setBackgroundResource(DrawableIds.ic_about);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (getResources().getDimension(R.dimen.offers_indicator_width)), (int) (getResources().getDimension(R.dimen.offers_indicator_width)));
            params.setMargins((int) (getResources().getDimension(R.dimen.offers_indicator_margin)), 0, 0, 0);
            view.setLayoutParams(params);
            indicatorLayout.addView(view);
        }
        highlightIndicator(currentIndex);
    }

    /**
     * Ignored when index is not below the dot count, e.g. with 0 dots; otherwise every dot is
     * reset to white and only index is set to orange.
     */
    public void highlightIndicator(int index) {
        if (indicatorLayout.getChildCount() > index) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                indicatorLayout.getChildAt(i).setBackgroundResource(DrawableIds.shape_offers_indicator_white);
            }
            indicatorLayout.getChildAt(index).setBackgroundResource(DrawableIds.shape_offers_indicator_orange);
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Ignored once the fragment has no activity or view. Section counts are written to the counter
     * texts, and reloadOffers runs before updateFeatureState so the lock flag and sections are
     * fresh when the carousel is sized.
     */
    @Override
    public void onResult(String errorMessage) {
        if (getActivity() == null || getView() == null)
            return;
        offersHelper.updateVisibility();
        SearchEventTracker.getInstance().addCampaignIds(errorMessage);

        int count = offers.getCampaignsFor(AppUtils.HomeTab.EXPLORE).size();
        if (count > 0) {
            offerCountText.setVisibility(View.GONE);
            offerCountText.setText("" + count);
        } else {
            offerCountText.setVisibility(View.GONE);
        }

        count = offers.getCampaignsFor(AppUtils.HomeTab.NEAR_ME).size();
        if (count > 0) {
            activeCountText.setVisibility(View.GONE);
            activeCountText.setText("" + count);
        } else {
            activeCountText.setVisibility(View.GONE);
        }

        reloadOffers(false);
        getView().findViewById(R.id.featueSectionlayout).setVisibility(View.VISIBLE);
        int featureCount = offers.getCampaignsFor(AppUtils.HomeTab.FEATURED).size();
        updateFeatureState(featureCount, errorMessage);
        // Attaches the featured adapter on the first result only; later results reuse it.
        if (offersPager.getAdapter() == null) {
            offersPager.setAdapter(featuredAdapter);
        }
        // Only for unlocked, ready data: with no featured offers or more than one section the
        // intro runs and a first-visit check follows; with featured offers and a single section
        // the no-offers event is tracked instead.
        if (!tabSwitchLocked && offers.isReady()) {
            if (offers.isFeaturedEmpty() || visibleSections.size() != 1) {
                showHomeIntroIfFirstTime();

                // true while every category is a web offer
                boolean webOnly = true;
                List<CatalogData.Campaign> categories = offers.getCategories();
                if (categories != null && categories.size() > 0) {
                    for (CatalogData.Campaign category : categories) {
                        if (!category.isWebOffer()) {
                            webOnly = false;
                            break;
                        }
                    }
                }
                // A null or empty category list keeps webOnly true, so the onVpnFailed check needs
                // at least one non-web category.
                if (!webOnly && firstVisit) {
                    firstVisit = false;
                    if (offers.isSubscriptionAvailable() && UsageAccessDialog.checkPermission(getActivity())) {
                        ((VpnBaseActivity) getActivity()).onVpnFailed();
                    }
                }
            } else {
                sendNoOffersMessage();
            }
        }
    }

    /**
     * Highlights one of the three tab views with orange and its indicator; tabs other than
     * EXPLORE, NEAR_ME and DATA_PACKS leave the tab bar unchanged.
     */
    protected void updateNavigationTabs(AppUtils.HomeTab tab) {
        Logger.info(TAG, "changeNavigationIndex: " + tab.toString());
        if (tab == AppUtils.HomeTab.EXPLORE) {
            currentOffersTab.setBackgroundResource(R.color.orange);
            activeOffersTab.setBackgroundResource(R.color.menu_background);
            favText.setBackgroundResource(R.color.menu_background);
            currentIndicator.setVisibility(View.VISIBLE);
            activeIndicator.setVisibility(View.INVISIBLE);
            favIndicator.setVisibility(View.INVISIBLE);
        } else if (tab == AppUtils.HomeTab.NEAR_ME) {
            currentOffersTab.setBackgroundResource(R.color.menu_background);
            activeOffersTab.setBackgroundResource(R.color.orange);
            favText.setBackgroundResource(R.color.menu_background);
            currentIndicator.setVisibility(View.INVISIBLE);
            activeIndicator.setVisibility(View.VISIBLE);
            favIndicator.setVisibility(View.INVISIBLE);
        } else if (tab == AppUtils.HomeTab.DATA_PACKS) {
            currentOffersTab.setBackgroundResource(R.color.menu_background);
            activeOffersTab.setBackgroundResource(R.color.menu_background);
            favText.setBackgroundResource(R.color.orange);
            currentIndicator.setVisibility(View.INVISIBLE);
            activeIndicator.setVisibility(View.INVISIBLE);
            favIndicator.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Enabled only when requested and the app bar is EXPANDED, e.g. true while COLLAPSED still
     * disables it.
     */
    public void setRefreshEnabled(boolean isEnabled) {
        swipeRefresh.setEnabled(mState == AppBarState.EXPANDED && isEnabled);
    }

    /**
     * Routes to setRefreshEnabled, so true here enables the gesture rather than showing a spinner.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        setRefreshEnabled(refreshing);
    }

    /**
     * Featured uses the dimension height, scroll-and-enter-collapsed flags and a FlingBehavior;
     * otherwise height 0, no scroll flags and no behavior. The new params are applied to the app
     * bar at the end.
     */
    public void setFeaturedLayout(boolean isFeatured) {
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) upperViewPagerContainer.getLayoutParams();
        CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        if (isFeatured) {
            appBarParams.height = getResources().getDimensionPixelSize(R.dimen.featured_container_height);
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
            appBarParams.setBehavior(new FlingBehavior());
        } else {
            appBarParams.height = 0;
            lp.setScrollFlags(0);
            appBarParams.setBehavior(null);
        }
        appBarLayout.setLayoutParams(appBarParams);
    }

    /**
     * Sections are rebuilt first because refreshOffers and the empty messages rely on
     * visibleSections and currentTab; with a category set the empty-state flag is cleared before
     * the search message is shown.
     */
    public void reloadOffers(boolean wasOnline) {
        refreshSections();
        resetPendingState();
        if (TextUtils.isEmpty(category)) {
            String message = getOffersEmptyMessage(currentTab, true);
            featureBlankText.setText(message);
        } else {
            emptyStateShown = false;
            showSearchEmptyMessage(featureBlankText);
        }
        refreshOffers(wasOnline);
    }

    /**
     * Only successful coupon claims act: pending claims are cleared, the pager goes to ACTIVE's
     * index or page 0 when ACTIVE is not a visible section, and both adapters refresh as an
     * offline reload.
     */
    @Override
    public void onClaimStateChanged(boolean success, int responseCode, int resultCode, OfferType offerType, boolean isCouponOffer) {
        if (success && isCouponOffer) {
            offers.clearPending();
            currentTab = AppUtils.HomeTab.ACTIVE;
            offerViewPager.setCurrentItem(visibleSections.indexOf(currentTab) == -1 ? 0 : visibleSections.indexOf(currentTab));
            refreshOffers(false);
        }
    }

    /**
     * SHOW cases add EXPLORE or NEAR_ME to visibleSections, set the tab flag and show the
     * container; HIDE cases only clear the flag and hide the container, since refreshSections
     * already emptied the list.
     */
    private void applySectionVisibility(SectionVisibility visibility) {
        switch (visibility) {
            case SHOW_EXPLORE:
                visibleSections.add(AppUtils.HomeTab.EXPLORE);
                AppUtils.HomeTab.EXPLORE.setVisible(true);
                currentOffersContainer.setVisibility(View.VISIBLE);
                break;

            case SHOW_NEAR_ME:
                visibleSections.add(AppUtils.HomeTab.NEAR_ME);
                AppUtils.HomeTab.NEAR_ME.setVisible(true);
                activeOffersContainer.setVisibility(View.VISIBLE);
                break;

            case SHOW_DATA_PACKS:
                AppUtils.HomeTab.DATA_PACKS.setVisible(true);
                favOffersContainer.setVisibility(View.VISIBLE);
                break;

            case HIDE_EXPLORE:
                AppUtils.HomeTab.EXPLORE.setVisible(false);
                currentOffersContainer.setVisibility(View.GONE);
                break;

            case HIDE_NEAR_ME:
                AppUtils.HomeTab.NEAR_ME.setVisible(false);
                activeOffersContainer.setVisibility(View.GONE);
                break;
            case HIDE_DATA_PACKS:
                AppUtils.HomeTab.DATA_PACKS.setVisible(false);
                favOffersContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Turns each app bar offset into EXPANDED at 0, COLLAPSED at or past the total scroll range,
     * else IDLE, calling onStateChanged only on a change; e.g. range 300 gives -300 COLLAPSED,
     * -120 IDLE. Every offset also updates the count and resizes the empty message.
     */
    public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

        /**
         * Starts as IDLE, so the first offset of 0 reports EXPANDED.
         */
        private AppBarState state = AppBarState.IDLE;

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            sdk.common.ui.util.AppUtils.setCount(offset);
            setNoOfferMessage(offset);
            if (offset == 0) {
                if (state != AppBarState.EXPANDED) {
                    onStateChanged(appBarLayout, AppBarState.EXPANDED);
                }
                state = AppBarState.EXPANDED;
            } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                if (state != AppBarState.COLLAPSED) {
                    onStateChanged(appBarLayout, AppBarState.COLLAPSED);
                }
                state = AppBarState.COLLAPSED;
            } else {
                if (state != AppBarState.IDLE) {
                    onStateChanged(appBarLayout, AppBarState.IDLE);
                }
                state = AppBarState.IDLE;
            }
        }

        /**
         * Called once per transition between states, with the state being entered.
         */
        public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
    }
}
