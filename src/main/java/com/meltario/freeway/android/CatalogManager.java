package com.meltario.freeway.android;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.binding.Injector;
import app.binding.Observables;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.AppUtils.HomeTab;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.common.StringCallback;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.endpoints.CatalogData.Content;
import com.meltario.vpn.cache.UsageEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offer catalogue as the app shows it. It owns the catalogue loader ({@link CatalogManager2}),
 * refreshes the catalogue on a timer, sorts the campaigns into the home tabs, answers the
 * screens' queries and reports each change of the catalogue on {@link #catalogState}.
 */
public class CatalogManager implements Injector.Component {

    static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "CatalogManager");
    static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /** The content id of the sponsored data pass reward. */
    static final int DATA_PASS_CONTENT_ID = 11111;

    /**
     * State of the catalogue. NOT_AVAILABLE carries the reason in {@link #getReason()}.
     */
    public enum CatalogState {
        AVAILABLE, UI_UPDATE, NO_CHANGE, NOT_AVAILABLE;

        private LoadState reason;

        public LoadState getReason() {
            return reason;
        }

        public void setReason(LoadState reason) {
            this.reason = reason;
        }
    }

    /** Why the catalogue is not available. */
    public enum LoadState {
        NOT_INITIATED, NETWORK_FETCH_FAILED, NO_LOCATION, FILE_LOAD_FAILED
    }

    /** Hears how much of a campaign's data is used, in percent. */
    public interface ProgressListener {
        void onProgressChanged(Campaign campaign, int percent);
    }

    /** Hears the end of a catalogue refresh. */
    public interface RefreshListener {
        void onRefreshed(boolean refreshed);
    }

    /**
     * What the VPN needs of the catalogue: the sponsored apps and their usage entries.
     */
    public static class CatalogSnapshot {
        /** The sponsored apps by content id. */
        public final Map<Integer, Content> offerById = new HashMap<>();
        /** The usage entry of each sponsored app, by package name. */
        public final Map<String, UsageEntry> offerUsage = new HashMap<>();
        /** The campaign of each sponsored app, by content id. */
        public final Map<Integer, Integer> offerToCampaign = new HashMap<>();
        /** Whether a campaign is an in-app (subscription) offer, by campaign id. */
        public final Map<Integer, Boolean> campaignInApp = new HashMap<>();
        /** The purchase id of each subscribed campaign, by campaign id. */
        public final Map<Integer, Integer> campaignToGroup = new HashMap<>();
        /** The package name of each sponsored app, by uid. */
        public final Map<Integer, String> offerToKey = new HashMap<>();
        /** The sponsored apps. */
        public final List<Content> offerRefs = new ArrayList<>();
    }

    /**
     * The campaign that accounts for an app's usage.
     */
    public static class CampaignRef {
        public final int campaignId;
        public final int offerId;
        public final boolean inApp;
        public final int groupId;

        CampaignRef(Campaign campaign, Content content) {
            campaignId = campaign.getId();
            offerId = content.getId();
            inApp = campaign.isInAppOffer();
            groupId = campaign.getPurchaseId();
        }
    }

    public final Observables.Value<CatalogState> catalogState = Observables.create(Observables.EqualityMode.NEVER);

    final Context context;
    CatalogManager2 campaignStore;
    PreferenceHelper settings;
    private SchedulerManager scheduler;
    private Handler refreshHandler;
    private ScheduledFuture<?> refreshTask;
    private final ExecutorService filterExecutor = Executors.newSingleThreadExecutor();

    /** Time of the last catalogue request; a filtered reload zeroes it. */
    volatile long lastRefreshTime;
    /** The campaigns that pass the current filter. */
    volatile List<Campaign> displayOffers = new ArrayList<>();
    private volatile Map<HomeTab, List<Campaign>> tabs = new EnumMap<>(HomeTab.class);
    private final List<Campaign> topUps = new CopyOnWriteArrayList<>();
    private String filterQuery;
    private String filterCountry;

    /** Hears the end of a filtered reload. */
    StringCallback locationListener;
    private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private final List<RefreshListener> refreshListeners = new CopyOnWriteArrayList<>();
    private final List<ResultCallback> catalogListeners = new CopyOnWriteArrayList<>();

    private volatile boolean loading;
    private boolean preferTimeSort;
    private boolean permissionGranted;
    private List<Integer> operatorCampaigns = new ArrayList<>();
    private List<Integer> operatorIds = new ArrayList<>();
    private List<Integer> excludedIds = new ArrayList<>();

    public CatalogManager(Context context) {
        this.context = context;
    }

    @Override
    public void initialize() {
        settings = Injector.get(PreferenceHelper.class);
        scheduler = Injector.get(SchedulerManager.class);
        refreshHandler = new Handler(new UpdateMessageHandler(this));
        campaignStore = new CatalogManager2(context, catalogState, this);
        campaignStore.init();
    }

    // ---- loading ----

    /** Fetches the catalogue now and then every refresh interval. */
    public synchronized void restartRefreshTimer() {
        stopRefreshTimer();
        int interval = EnvironmentManager.isProduction() ? 1800 : 300;
        refreshTask = scheduler.scheduleRepeating(refreshHandler, 0, interval, TimeUnit.SECONDS);
    }

    public synchronized void stopRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    public void refreshCatalogIfAuthenticated() {
        if (!TextUtils.isEmpty(settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true))) {
            restartRefreshTimer();
        }
    }

    /** The location setting changed: the catalogue is fetched again for it. */
    public void onRefreshRequested(boolean locationRestricted) {
        Logger.info(logTag, "location restriction: " + locationRestricted);
        refreshCatalogIfAuthenticated();
    }

    /** The weather location changed: the catalogue is fetched again for it. */
    public void onWeatherUpdated() {
        refreshCatalogIfAuthenticated();
    }

    /** The forced eligibility changed: the catalogue is fetched again for the operator it gives. */
    public void refreshEligibility() {
        refreshCatalogIfAuthenticated();
    }

    /** Called by the loader when it sends a catalogue request. */
    void onRequestStarted() {
        loading = true;
        lastRefreshTime = System.currentTimeMillis();
    }

    /** Called by the loader once a catalogue request has ended, whatever its outcome. */
    void onCatalogLoaded(boolean refreshed) {
        loading = false;
        for (RefreshListener listener : refreshListeners) {
            listener.onRefreshed(refreshed);
        }
    }

    /**
     * Sorts the loaded catalogue into the tabs and reports it AVAILABLE through the handler.
     */
    public void onRefreshTick(Handler handler) {
        rebuild();
        handler.post(new Runnable() {
            @Override
            public void run() {
                publish(CatalogState.AVAILABLE);
            }
        });
    }

    /** Sorts the campaigns into the tabs again and reports the catalogue AVAILABLE. */
    public void notifyAvailable() {
        rebuild();
        publish(CatalogState.AVAILABLE);
    }

    public void notifyNoChange() {
        catalogState.set(CatalogState.NO_CHANGE);
    }

    /** Redraws the screens without a new catalogue. */
    public void refreshDashboard() {
        rebuild();
        catalogState.set(CatalogState.UI_UPDATE);
    }

    public void refreshStatus() {
        catalogState.set(CatalogState.UI_UPDATE);
    }

    /** The operator setting changed: the tabs are sorted again. */
    public void refreshOperatorConsideration() {
        notifyAvailable();
    }

    public void updateActiveCampaigns() {
        rebuild();
        for (ResultCallback listener : catalogListeners) {
            listener.onComplete(true);
        }
    }

    private void publish(CatalogState state) {
        catalogState.set(state);
        for (ResultCallback listener : catalogListeners) {
            listener.onComplete(state == CatalogState.AVAILABLE);
        }
    }

    /**
     * Loads the catalogue for a country and a search query, then tells the listener of
     * {@link #addListener(StringCallback)} and the catalogue observers.
     */
    public void requestOffers(String countryCode, String category, HomeTab tab) {
        filterExecutor.execute(new ServerCallTask(this, category, countryCode, tab, CatalogState.UI_UPDATE));
    }

    /** Sets the filter that the tabs apply and sorts the campaigns again. */
    void loadCatalogWithFilter(String countryCode, String query, HomeTab tab) {
        Logger.info(logTag, "filter: country=" + countryCode + ", query=" + query + ", tab=" + tab);
        filterCountry = countryCode;
        filterQuery = query;
        rebuild();
    }

    /** Clears the search filter. */
    public void release() {
        filterQuery = null;
        filterCountry = null;
        locationListener = null;
        rebuild();
    }

    /** Clears the search filter once a claim has moved an offer to the ACTIVE tab. */
    public void clearPending() {
        filterQuery = null;
        rebuild();
    }

    /** Drops the cached catalogue, as on logout. */
    public void releaseCampaignStore() {
        stopRefreshTimer();
        campaignStore.clearCache();
        topUps.clear();
        rebuild();
    }

    public void setPreferTimeSort(boolean preferTimeSort) {
        this.preferTimeSort = preferTimeSort;
    }

    public void setPermissionGranted(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    /** True when the catalogue offers subscriptions (unlimited offers). */
    public boolean isPermissionGranted() {
        return permissionGranted;
    }

    public void setOperatorCampaigns(List<Integer> ids) {
        operatorCampaigns = ids != null ? ids : new ArrayList<Integer>();
    }

    public void setOperatorIds(List<Integer> ids) {
        operatorIds = ids != null ? ids : new ArrayList<Integer>();
    }

    public void setExcludedIds(List<Integer> ids) {
        excludedIds = ids != null ? ids : new ArrayList<Integer>();
    }

    /** Ids of rewards granted outside the app. */
    public List<Integer> getOperatorIds() {
        return operatorIds;
    }

    /** Ids of sponsored offers claimed outside the app. */
    public List<Integer> getExcludedIds() {
        return excludedIds;
    }

    public void setRefreshing(boolean refreshing) {
        Logger.info(logTag, "refreshing: " + refreshing);
    }

    /** Ids of the campaigns whose usage the server reports, joined for getRewardStatus. */
    public String getActiveCampaignIdsString() {
        return TextUtils.join(",", campaignStore.getLocationCatalog().getIds(true));
    }

    /**
     * Applies a getRewardStatus answer: each reward's new state.
     */
    public void handleRewardsResponse(JSONObject data) {
        if (data == null) return;
        JSONArray rewards = data.has("rewards") ? data.optJSONArray("rewards") : data.optJSONArray("root");
        boolean changed = false;
        for (int i = 0; rewards != null && i < rewards.length(); i++) {
            JSONObject reward = rewards.optJSONObject(i);
            Campaign campaign = reward == null ? null : getCampaignById(reward.optInt("id"));
            if (campaign == null) continue;
            String status = reward.optString("status");
            String completedOn = reward.isNull("completedOn") ? null : reward.optString("completedOn");
            if ("COMPLETED".equalsIgnoreCase(status)) {
                campaign.setPending(false);
                campaign.setCompleted(true);
                campaign.setCompletedOn(completedOn);
            } else if ("PARTIAL".equalsIgnoreCase(status)) {
                // A reward with sponsored apps is earned: its sponsored data starts now.
                campaign.setPending(false);
                campaign.setRewardedOnText(completedOn != null ? completedOn : reward.optString("claimedOn"));
            } else if ("EXPIRED".equalsIgnoreCase(status)) {
                campaign.setPending(false);
            } else {
                continue;
            }
            campaignStore.getLocationCatalog().removeId(true, campaign.getId());
            changed = true;
        }
        if (changed) {
            notifyAvailable();
        }
    }

    /** Applies a getTopupStatus answer to the top-up. */
    public void updateCampaignStatus(int topUpId, String status, String reason, String date) {
        for (Campaign topUp : topUps) {
            if (topUp.getId() != topUpId) continue;
            if ("COMPLETED".equalsIgnoreCase(status)) {
                topUp.setPending(false);
                topUp.setCompleted(true);
                if (!TextUtils.isEmpty(date)) topUp.setCompletedOn(date);
            } else if (!TextUtils.isEmpty(reason) || "ERROR".equalsIgnoreCase(status)) {
                topUp.setPending(false);
            }
        }
        catalogState.set(CatalogState.UI_UPDATE);
    }

    /** Records a successful claim of a sponsored offer. */
    public void markCampaignCompleted(int campaignId, int claimId, String claimedOn) {
        Campaign campaign = getCampaignById(campaignId);
        if (campaign != null) {
            campaign.setClaimId(claimId);
            campaign.setClaimedOn(claimedOn);
            campaign.setClaimedOnMillis(DateTimeUtils.parseTimeToMillis(claimedOn, TIME_FORMAT, true));
            campaign.setUsageTracked(true);
        }
    }

    /**
     * A tick of the foreground-app timer: sorts the tabs again when a claimed campaign has ended or
     * an upcoming one has started since the last sort.
     */
    public void poll() {
        long now = getServerTime();
        for (Campaign campaign : getCampaignsFor(HomeTab.ACTIVE)) {
            if (isEnded(campaign)) {
                notifyAvailable();
                return;
            }
        }
        for (Campaign campaign : getCampaignsFor(HomeTab.UPCOMMING)) {
            if (startMillis(campaign) <= now) {
                notifyAvailable();
                return;
            }
        }
    }

    /** Moves the server clock on by the time the app's timer has run. */
    public void advanceServerTime(int elapsedMs) {
        long serverTime = settings.getLong(PrefKey.CURRENT_SERVER_TIME, true);
        if (serverTime > 0) {
            settings.setLong(PrefKey.CURRENT_SERVER_TIME, serverTime + elapsedMs, true);
        }
    }

    // ---- tabs ----

    /**
     * Sorts the loaded campaigns into the home tabs, applying the search filter and the operator,
     * and tells the progress listeners how much of each claimed campaign's data is used.
     */
    synchronized void rebuild() {
        Map<HomeTab, List<Campaign>> sorted = new EnumMap<>(HomeTab.class);
        for (HomeTab tab : HomeTab.values()) {
            sorted.put(tab, new ArrayList<Campaign>());
        }
        List<Campaign> shown = new ArrayList<>();
        List<Campaign> all = new ArrayList<>(campaignStore.getCampaigns());
        if (preferTimeSort) {
            Collections.sort(all, new Comparator<Campaign>() {
                @Override
                public int compare(Campaign a, Campaign b) {
                    return Long.compare(startMillis(b), startMillis(a));
                }
            });
        }
        long now = getServerTime();
        for (Campaign campaign : all) {
            if (campaign.getType() == OfferType.TOPUPS) {
                if (findTopUp(campaign.getId()) == null) topUps.add(campaign);
                continue;
            }
            if (!matchesFilter(campaign) || !isForOperator(campaign)) continue;
            shown.add(campaign);
            for (HomeTab tab : tabsOf(campaign, now)) {
                sorted.get(tab).add(campaign);
            }
        }
        displayOffers = shown;
        tabs = sorted;
        for (Campaign campaign : shown) {
            boolean claimed = sorted.get(HomeTab.ACTIVE).contains(campaign)
                    || campaign.isUsageTracked() && campaign.isUsageLimitReached();
            if (claimed && campaign.getUsageLimit() > 0) {
                int percent = (int) (campaign.getTotalUsage() * 100 / campaign.getUsageLimit());
                for (ProgressListener listener : progressListeners) {
                    listener.onProgressChanged(campaign, percent);
                }
            }
        }
    }

    /** The tabs a campaign shows in. */
    private List<HomeTab> tabsOf(Campaign campaign, long now) {
        List<HomeTab> result = new ArrayList<>();
        if (isEnded(campaign)) {
            result.add(HomeTab.HISTORY);
            result.add(HomeTab.PAST);
            if (campaign.isUsageExhausted() || campaign.isRewardExpired()) result.add(HomeTab.EXPIRED);
            return result;
        }
        if (startMillis(campaign) > now) {
            result.add(HomeTab.UPCOMMING);
            return result;
        }
        result.add(isTakenUp(campaign) ? HomeTab.ACTIVE : HomeTab.CURRENT);
        if (campaign.isFeatured()) result.add(HomeTab.FEATURED);
        if (campaign.isSpecial()) result.add(HomeTab.DATA_PACKS);
        for (Content content : campaign.getContentItems()) {
            if (content.isIncluded()) {
                result.add(HomeTab.MYFAV);
                break;
            }
        }
        if (campaign.isNearby()) {
            result.add(HomeTab.NEAR_ME);
            result.add(HomeTab.LOCATION);
        } else {
            result.add(HomeTab.EXPLORE);
        }
        return result;
    }

    /** True once the user has claimed, subscribed to or earned the campaign. */
    private static boolean isTakenUp(Campaign campaign) {
        if (campaign.isInAppOffer()) return campaign.isSubscribed();
        if (campaign.isRewardCampaign()) return campaign.isPending() || campaign.isPartial();
        return campaign.isUsageTracked();
    }

    /** True when the campaign is over for the user. */
    private static boolean isEnded(Campaign campaign) {
        if (campaign.isInAppOffer()) return campaign.isPurchased() && !campaign.isSubscribed();
        if (campaign.isRewardCampaign()) {
            if (campaign.isRewardExpired()) return true;
            if (campaign.hasPartialContents()) return campaign.isPartial() && campaign.isUsageExhausted();
            return campaign.isCompleted();
        }
        return campaign.isUsageTracked() && campaign.isUsageExhausted();
    }

    private static long startMillis(Campaign campaign) {
        String start = campaign.getStartTime();
        return TextUtils.isEmpty(start) ? 0 : DateTimeUtils.parseTimeToMillis(start, TIME_FORMAT, true);
    }

    private boolean matchesFilter(Campaign campaign) {
        String query = filterQuery;
        if (TextUtils.isEmpty(query)) return true;
        query = query.toLowerCase();
        if (contains(campaign.getName(), query) || contains(campaign.getTitle(), query)) return true;
        for (CatalogData.Category category : campaignStore.getCatalog()) {
            if (category.getId() == campaign.getCategoryId() && contains(category.getName(), query)) return true;
        }
        for (Content content : campaign.getContentItems()) {
            if (contains(content.getName(), query) || contains(content.getTagLine(), query)) return true;
        }
        return false;
    }

    private static boolean contains(String text, String lowerQuery) {
        return text != null && text.toLowerCase().contains(lowerQuery);
    }

    /** True when the campaign is for the operator the catalogue is controlled by. */
    private boolean isForOperator(Campaign campaign) {
        if (!settings.getBooleanValue(PrefKey.SHOULD_CONSIDER_OPERATOR_ID, true)) return true;
        int operatorId = settings.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true);
        return operatorId <= 0 || campaign.getOperatorIds().isEmpty() || campaign.getOperatorIds().contains(operatorId);
    }

    private long getServerTime() {
        long serverTime = settings.getLong(PrefKey.CURRENT_SERVER_TIME, true);
        return serverTime > 0 ? serverTime : System.currentTimeMillis();
    }

    /** The campaigns of a home tab. */
    public List<Campaign> getCampaignsFor(HomeTab tab) {
        List<Campaign> list = tabs.get(tab);
        return list != null ? new ArrayList<>(list) : new ArrayList<Campaign>();
    }

    public boolean hasCurrentTab() {
        return !getCampaignsFor(HomeTab.CURRENT).isEmpty();
    }

    public boolean hasActiveOffers() {
        return !getCampaignsFor(HomeTab.ACTIVE).isEmpty();
    }

    public boolean hasFavourites() {
        return !getCampaignsFor(HomeTab.MYFAV).isEmpty();
    }

    public boolean hasUpcoming() {
        return !getCampaignsFor(HomeTab.UPCOMMING).isEmpty();
    }

    public boolean hasHistory() {
        return !getCampaignsFor(HomeTab.HISTORY).isEmpty();
    }

    public boolean hasNearMeTab() {
        return !getCampaignsFor(HomeTab.NEAR_ME).isEmpty();
    }

    public boolean hasExploreTab() {
        return !getCampaignsFor(HomeTab.EXPLORE).isEmpty();
    }

    public boolean isFeaturedEmpty() {
        return getCampaignsFor(HomeTab.FEATURED).isEmpty();
    }

    /** True when the catalogue has sponsored offers at all, claimed or not. */
    public boolean hasSponsoredOffers() {
        for (Campaign campaign : displayOffers) {
            if (campaign.getType() == OfferType.OFFERS || campaign.isWebOffer()) return true;
        }
        return false;
    }

    /** True when the catalogue has offers of sponsored data for apps. */
    public boolean hasDataOffers() {
        for (Campaign campaign : displayOffers) {
            if (!campaign.isWebOffer() && !campaign.isRewardCampaign()) return true;
        }
        return false;
    }

    public boolean hasRewardCampaigns() {
        for (Campaign campaign : displayOffers) {
            if (campaign.isRewardCampaign()) return true;
        }
        return false;
    }

    /** True while a claimed reward waits for the server to grant it. */
    public boolean hasPendingRewards() {
        for (Campaign campaign : displayOffers) {
            if (campaign.isRewardCampaign() && campaign.isPending()) return true;
        }
        return false;
    }

    /** True when location-based campaigns wait for the user's location. */
    public boolean hasPendingNotifications() {
        return !getCampaignsFor(HomeTab.NEAR_ME).isEmpty();
    }

    /** True when an offer is for the user's operator. */
    public boolean isAvailableForOperator() {
        return !displayOffers.isEmpty();
    }

    /** True when the catalogue has any offer, whatever the operator. */
    public boolean isAvailableIgnoringOperator() {
        return campaignStore.hasCampaigns();
    }

    /** All campaigns that pass the filter. */
    public List<Campaign> getEligibleCampaigns() {
        return new ArrayList<>(displayOffers);
    }

    /** The campaigns shown in the tabs, for the new-offer check. */
    public List<Campaign> getVisibleCampaigns() {
        List<Campaign> visible = getCampaignsFor(HomeTab.CURRENT);
        visible.addAll(getCampaignsFor(HomeTab.ACTIVE));
        return visible;
    }

    /** The campaigns that the user took up. */
    public List<Campaign> getCategories() {
        return getCampaignsFor(HomeTab.ACTIVE);
    }

    /** The catalogue's categories, for the home screen's category drop-down. */
    public List<CatalogData.Category> getCategoryList() {
        List<CatalogData.Category> categories = new ArrayList<>();
        Collections.addAll(categories, campaignStore.getCatalog());
        return categories;
    }

    /** The in-app offers shown. */
    public List<Campaign> getSubscriptions() {
        List<Campaign> subscriptions = new ArrayList<>();
        for (Campaign campaign : displayOffers) {
            if (campaign.isInAppOffer()) subscriptions.add(campaign);
        }
        return subscriptions;
    }

    /** The subscribed in-app offers shown. */
    public List<Campaign> getDisplayedInAppCampaigns() {
        List<Campaign> subscribed = new ArrayList<>();
        for (Campaign campaign : getSubscriptions()) {
            if (campaign.isSubscribed()) subscribed.add(campaign);
        }
        return subscribed;
    }

    /** The subscribed in-app offers by purchase id. */
    public Map<Integer, Campaign> getLandingOffers() {
        Map<Integer, Campaign> offers = new HashMap<>();
        for (Campaign campaign : campaignStore.getCampaigns()) {
            if (campaign.isInAppOffer() && campaign.isSubscribed() && campaign.hasPurchaseId()) {
                offers.put(campaign.getPurchaseId(), campaign);
            }
        }
        return offers;
    }

    /** The subscribed in-app offers by the package name of their apps. */
    public CatalogData getCatalog() {
        CatalogData catalog = new CatalogData();
        for (Campaign campaign : campaignStore.getCampaigns()) {
            if (!campaign.isInAppOffer() || !campaign.isSubscribed()) continue;
            for (Content content : campaign.getContentItems()) {
                catalog.campaignsByPackage.put(content.getPackageName(), campaign);
            }
        }
        return catalog;
    }

    /** True when a subscription is active. */
    public boolean isSubscriptionAvailable() {
        return !getDisplayedInAppCampaigns().isEmpty();
    }

    /** True when a subscription is paused. */
    public boolean isSponsoredCampaignListed() {
        for (Campaign campaign : getDisplayedInAppCampaigns()) {
            if (campaign.isPaused()) return true;
        }
        return false;
    }

    public boolean isPurchaseDisabled() {
        return !AppUtils.isSubscriptionSupported(settings);
    }

    /** True when the user has no subscription to the in-app offer. */
    public boolean hasNoSubscription(Campaign campaign) {
        return !campaign.isSubscribed();
    }

    public boolean requiresWebView(Campaign campaign) {
        return campaign.isWebOffer();
    }

    public boolean isCampaignClaimed(Campaign campaign) {
        return campaign.isUsageTracked() || campaign.isPending() || campaign.isSubscribed();
    }

    public boolean isUpcoming(Campaign campaign) {
        return startMillis(campaign) > getServerTime();
    }

    /** True when the user gets sponsored data for the campaign on the current network. */
    public boolean isEligible(Campaign campaign) {
        return isForOperator(campaign) && Injector.get(FreewaySDKManager.class).isEligibleForSponsorship();
    }

    /** True until the operator that controls the catalogue is known. */
    public boolean isEligibilityPending() {
        return !settings.getBooleanValue(PrefKey.IS_APP_FORCE_ELIGIBLE, true)
                && settings.getInt(PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true) <= 0;
    }

    public boolean isSetUsageApiLogsEnabled() {
        return Boolean.parseBoolean(Injector.get(ConfigParamController.class)
                .getConfig(ConfigParamController.ConfigKey.enableSetUsageApiLogs));
    }

    // ---- state of the loader ----

    /** True when campaigns are loaded, from the cache or the server. */
    public boolean isShowingCampaigns() {
        return campaignStore.hasCampaigns();
    }

    /** True once a catalogue request has ended in this session. */
    public boolean isShowingOffers() {
        return campaignStore.isCatalogLoaded();
    }

    public boolean isReady() {
        return isShowingCampaigns() || isShowingOffers();
    }

    public boolean isLoading() {
        return loading;
    }

    /** All campaigns of the catalogue. */
    public List<Campaign> getCampaigns() {
        return campaignStore.getCampaigns();
    }

    // ---- lookups ----

    public Campaign getCampaignById(int id) {
        for (Campaign campaign : campaignStore.getCampaigns()) {
            if (campaign.getId() == id) return campaign;
        }
        return findTopUp(id);
    }

    /**
     * Finds a campaign by id; isReward limits the search to rewards, and includeSubCampaigns also
     * searches the campaigns of data passes.
     */
    public Campaign findCampaign(int id, boolean isReward, boolean includeSubCampaigns) {
        for (Campaign campaign : campaignStore.getCampaigns()) {
            if (isReward && !campaign.isRewardCampaign()) continue;
            if (campaign.getId() == id) return campaign;
            if (includeSubCampaigns) {
                for (Campaign sub : campaign.getSubCampaigns()) {
                    if (sub.getId() == id) return sub;
                }
            }
        }
        return null;
    }

    /** The app with this package name in any campaign. */
    public Content getOfferByName(String packageName) {
        for (Campaign campaign : getCampaigns()) {
            for (Content content : campaign.getContentItems()) {
                if (content.getPackageName().equalsIgnoreCase(packageName)) return content;
            }
        }
        return null;
    }

    /** The app with this package name in the campaign (in every campaign for -1), by the campaign's type. */
    public Map<OfferType, Content> getOffersByCampaignId(String packageName, int campaignId) {
        Map<OfferType, Content> offers = new EnumMap<>(OfferType.class);
        for (Campaign campaign : getCampaigns()) {
            if (campaignId != -1 && campaign.getId() != campaignId) continue;
            for (Content content : campaign.getContentItems()) {
                if (content.getPackageName().equalsIgnoreCase(packageName)) {
                    offers.put(campaign.getType(), content);
                }
            }
        }
        return offers;
    }

    /** True when a claimed campaign sponsors the app. */
    public boolean hasCampaignWithApp(String packageName) {
        return !TextUtils.isEmpty(packageName) && getSponsoredPackages().contains(packageName);
    }

    /** The package names of the apps that claimed campaigns sponsor. */
    public Set<String> getSponsoredPackages() {
        Set<String> packages = new LinkedHashSet<>();
        for (Campaign campaign : getCampaignsFor(HomeTab.ACTIVE)) {
            for (Content content : campaign.getContentList()) {
                packages.add(content.getPackageName());
            }
        }
        return packages;
    }

    /** The name of the sponsored app with this package name, for the messages about it. */
    public String appendUsageLog(String packageName) {
        for (Campaign campaign : getCampaignsFor(HomeTab.ACTIVE)) {
            for (Content content : campaign.getContentList()) {
                if (content.getPackageName().equalsIgnoreCase(packageName)) return content.getName();
            }
        }
        return packageName;
    }

    /** The ids of the campaigns that the search shows. */
    public List<Integer> getRewardIds() {
        List<Integer> ids = new ArrayList<>();
        for (Campaign campaign : displayOffers) ids.add(campaign.getId());
        return ids;
    }

    /** The content ids of the campaigns the user took up. */
    public List<Integer> getPendingRewardIds() {
        List<Integer> ids = new ArrayList<>();
        for (Campaign campaign : getCampaignsFor(HomeTab.ACTIVE)) {
            for (Content content : campaign.getContentItems()) ids.add(content.getId());
        }
        return ids;
    }

    /** The active data pass. */
    public Campaign getCurrentDataPass() {
        for (Campaign campaign : getCampaignsFor(HomeTab.ACTIVE)) {
            if (campaign.isSpecial()) return campaign;
        }
        return null;
    }

    public boolean isDataPassRewardActive() {
        return settings.getBooleanValue(PrefKey.IS_SPONSORED_DATAPASS_REWARD_ACTIVE, true) && getCurrentDataPass() != null;
    }

    /** True while a data pass reward waits for the server to grant it. */
    public boolean isRewardDataPassPending() {
        for (Campaign campaign : displayOffers) {
            if (campaign.isRewardCampaign() && campaign.isPending()
                    && campaign.getContentList().size() > 0
                    && campaign.getContentList().get(0).getId() == DATA_PASS_CONTENT_ID) {
                return true;
            }
        }
        return false;
    }

    /** The sponsored bytes left in the claimed campaigns. */
    public long getRemainingData() {
        long remaining = 0;
        for (Campaign campaign : getCampaignsFor(HomeTab.ACTIVE)) {
            if (campaign.getUsageLimit() > 0) {
                remaining += Math.max(0, campaign.getUsageLimit() - campaign.getTotalUsage());
            }
        }
        return remaining;
    }

    /** The rewards that wait for the server. */
    public int getPendingCount() {
        int count = 0;
        for (Campaign campaign : displayOffers) {
            if (campaign.isRewardCampaign() && campaign.isPending()) count++;
        }
        return count;
    }

    /** The rewards earned. */
    public int getRewardCount() {
        int count = 0;
        for (Campaign campaign : displayOffers) {
            if (campaign.isRewardCampaign() && (campaign.isCompleted() || campaign.isPartial())) count++;
        }
        return count;
    }

    // ---- top-ups ----

    /** The user's top-ups, newest first. */
    public List<Campaign> getTimeCampaigns() {
        List<Campaign> list = new ArrayList<>(topUps);
        Collections.sort(list, new Comparator<Campaign>() {
            @Override
            public int compare(Campaign a, Campaign b) {
                return Long.compare(b.getRewardedOnMillis(), a.getRewardedOnMillis());
            }
        });
        return list;
    }

    /** Adds a top-up the user just made. */
    public void addCampaign(Campaign topUp) {
        Campaign old = findTopUp(topUp.getId());
        if (old != null) topUps.remove(old);
        topUps.add(topUp);
    }

    /** The amount of today's top-ups. */
    public int getDailyTopUpTotal() {
        String today = DateTimeUtils.getCurrentTime("yyyy-MM-dd", true, true);
        double total = 0;
        for (Campaign topUp : topUps) {
            String date = topUp.getTopupDate();
            if (date != null && date.startsWith(today)) total += topUp.getAmount();
        }
        return (int) Math.round(total);
    }

    private Campaign findTopUp(int id) {
        for (Campaign topUp : topUps) {
            if (topUp.getId() == id) return topUp;
        }
        return null;
    }

    // ---- the VPN's view ----

    /** The sponsored apps of the claimed campaigns, as the VPN meters them. */
    public CatalogSnapshot buildStateSnapshot() {
        CatalogSnapshot snapshot = new CatalogSnapshot();
        long serverTime = getServerTime();
        for (Campaign campaign : getCampaignsFor(HomeTab.ACTIVE)) {
            snapshot.campaignInApp.put(campaign.getId(), campaign.isInAppOffer());
            if (campaign.hasPurchaseId()) snapshot.campaignToGroup.put(campaign.getId(), campaign.getPurchaseId());
            for (Content content : campaign.getContentList()) {
                snapshot.offerById.put(content.getId(), content);
                snapshot.offerToCampaign.put(content.getId(), campaign.getId());
                snapshot.offerRefs.add(content);
                snapshot.offerUsage.put(content.getPackageName(), new UsageEntry(content.getId(), campaign.getId(),
                        serverTime, campaign.getEndMillis(), campaign.getUsageLimit()));
                int uid = AppUtils.getAppUid(content.getPackageName());
                if (uid > 0) snapshot.offerToKey.put(uid, content.getPackageName());
            }
        }
        return snapshot;
    }

    /** The claimed campaign of each sponsored app, for the usage history. */
    public Map<String, CampaignRef> collectActiveCampaigns() {
        Map<String, CampaignRef> active = new HashMap<>();
        for (Campaign campaign : getCampaignsFor(HomeTab.ACTIVE)) {
            for (Content content : campaign.getContentList()) {
                active.put(content.getPackageName(), new CampaignRef(campaign, content));
            }
        }
        return active;
    }

    /** The ended campaign of each app that has no claimed campaign, for the usage history. */
    public Map<String, CampaignRef> collectBestCampaigns(Map<String, CampaignRef> active) {
        Map<String, CampaignRef> ended = new HashMap<>();
        for (Campaign campaign : getCampaignsFor(HomeTab.HISTORY)) {
            for (Content content : campaign.getContentList()) {
                String packageName = content.getPackageName();
                if (active == null || !active.containsKey(packageName)) {
                    ended.put(packageName, new CampaignRef(campaign, content));
                }
            }
        }
        return ended;
    }

    // ---- listeners ----

    /** Sets the listener that hears the end of a filtered reload. */
    public void addListener(StringCallback listener) {
        locationListener = listener;
    }

    public void addProgressListener(ProgressListener listener) {
        if (!progressListeners.contains(listener)) progressListeners.add(listener);
    }

    public void addRefreshCallback(RefreshListener listener) {
        if (!refreshListeners.contains(listener)) refreshListeners.add(listener);
    }

    public void removeRefreshCallback(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    public void addCatalogListener(ResultCallback listener) {
        if (!catalogListeners.contains(listener)) catalogListeners.add(listener);
    }

    public void removeCatalogListener(ResultCallback listener) {
        catalogListeners.remove(listener);
    }
}
