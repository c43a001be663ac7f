package com.meltario.freeway.android.endpoints;

import android.content.Context;
import android.text.TextUtils;

import app.context.AppContext;
import app.core.util.Logger;

import com.meltario.freeway.android.ClaimManager;
import com.meltario.freeway.android.RewardTracker;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.DisplayMode;
import com.meltario.freeway.android.common.OfferType;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.vpn.cache.ExhaustedEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content catalogue of the getContentCatalogue answer: the categories, the campaigns (offers,
 * rewards, subscriptions, web offers, top-ups) with their contents (apps) and products, and the
 * catalogue-wide lists. The categories and campaigns are cached with Java serialisation in
 * catalog.dat and campaign.dat.
 */
public class CatalogData implements Serializable {

    private static final long serialVersionUID = 1L;

    static final String LOG_TAG = "CatalogData";
    /** The server's date format of every time text in the catalogue. */
    static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final Category[] EMPTY_CATEGORY_ARRAY = new Category[0];

    private Category[] categories;
    private List<Campaign> campaigns;
    /** Subscribed in-app campaigns by the package name of each of their apps. */
    public Map<String, Campaign> campaignsByPackage = new HashMap<>();
    private boolean timeOrdered;
    private List<Integer> externalRewardIds;
    private List<Integer> externalOfferIds;
    private List<Integer> operatorCampaignIds;
    private List<Integer> pendingCampaignIds;
    private List<Integer> pendingTopupIds;

    public CatalogData() {
    }

    /**
     * Reads a getContentCatalogue answer into a new catalogue.
     */
    public CatalogData parse(JSONObject json, Context context) throws JSONException {
        CatalogData data = new CatalogData();

        JSONArray cats = json.optJSONArray("categories");
        data.categories = new Category[cats == null ? 0 : cats.length()];
        for (int i = 0; i < data.categories.length; i++) {
            data.categories[i] = new Category(cats.getJSONObject(i));
        }

        data.campaigns = Collections.synchronizedList(new ArrayList<Campaign>());
        data.pendingCampaignIds = new ArrayList<>();
        data.pendingTopupIds = new ArrayList<>();
        JSONArray camps = json.optJSONArray("campaigns");
        for (int i = 0; camps != null && i < camps.length(); i++) {
            Campaign campaign = new Campaign(camps.getJSONObject(i));
            data.campaigns.add(campaign);
            if (campaign.isPending()) {
                (campaign.getType() == OfferType.TOPUPS ? data.pendingTopupIds : data.pendingCampaignIds).add(campaign.getId());
            }
            if (campaign.isInAppOffer() && campaign.isSubscribed()) {
                for (Content content : campaign.getContentItems()) {
                    if (!TextUtils.isEmpty(content.getPackageName())) {
                        data.campaignsByPackage.put(content.getPackageName(), campaign);
                    }
                }
            }
        }
        data.timeOrdered = "time".equalsIgnoreCase(json.optString("sortOrder"));
        data.externalRewardIds = readIds(json.optJSONArray("externalRewardIds"));
        data.externalOfferIds = readIds(json.optJSONArray("externalOfferIds"));
        data.operatorCampaignIds = readIds(json.optJSONArray("operatorCampaignIds"));
        return data;
    }

    /**
     * Logs the usage figures of a content whose campaign has ended.
     */
    public void recordExpiredUsage(int contentCount, int failCount, long lastUsed, String storage) {
        Logger.info(LOG_TAG, "expired usage: contents=" + contentCount + ", failed=" + failCount
                + ", lastUsed=" + lastUsed + ", storage=" + storage);
    }

    public Category[] getCategories() {
        return categories;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    /** True when the server asks for the offers in time order rather than its own order. */
    public boolean hasOrder() {
        return timeOrdered;
    }

    /** True when the catalogue holds a subscription (in-app) offer. */
    public boolean hasSubscriptions() {
        if (campaigns != null) {
            synchronized (campaigns) {
                for (Campaign campaign : campaigns) {
                    if (campaign.isInAppOffer()) return true;
                }
            }
        }
        return false;
    }

    /** Ids of the campaigns that the user's operator bills (carrier subscriptions). */
    public List<Integer> getCompletedSubscriptions() {
        return operatorCampaignIds;
    }

    /** Ids of rewards that were granted outside the app. */
    public List<Integer> getAvailableRewardIds() {
        return externalRewardIds;
    }

    /** Ids of sponsored offers that were claimed outside the app. */
    public List<Integer> getEligibleCampaignIds() {
        return externalOfferIds;
    }

    /**
     * Ids still waiting for the server: claimed rewards when forCampaigns, else top-ups.
     */
    public List<Integer> getPendingIds(boolean forCampaigns) {
        return forCampaigns ? pendingCampaignIds : pendingTopupIds;
    }

    static List<Integer> readIds(JSONArray array) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optInt(i));
        }
        return ids;
    }

    static long parseTime(String text, long fallback) {
        return TextUtils.isEmpty(text) ? fallback : DateTimeUtils.parseTimeToMillis(text, TIME_FORMAT, true);
    }

    static String optText(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /**
     * A tab of the catalogue's category menu.
     */
    public static class Category implements Serializable {
        private static final long serialVersionUID = 1L;

        private int id;
        private String name;
        private String iconUrl;

        Category(JSONObject json) {
            id = json.optInt("id");
            name = json.optString("name");
            iconUrl = optText(json, "iconUrl");
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    /**
     * An app of a campaign.
     */
    public static class Content implements Serializable {
        private static final long serialVersionUID = 1L;

        private int id;
        private String name;
        private String packageName;
        private String iconUrl;
        private String tagLine;
        private String url;
        private String signature;
        private boolean allowStoreSignedOnly;
        private String sponsoredInstallUrl;
        private boolean included;
        private boolean selected;

        Content(JSONObject json) {
            id = json.optInt("id");
            name = json.optString("name");
            packageName = json.optString("packageName");
            iconUrl = json.optString("iconUrl");
            tagLine = json.optString("tagLine");
            url = optText(json, "url");
            signature = optText(json, "signature");
            allowStoreSignedOnly = json.optBoolean("allowStoreSignedOnly");
            sponsoredInstallUrl = optText(json, "sponsoredInstallUrl");
            included = json.optBoolean("favorite");
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        /** The icon URL; its "<type>" token names the size. */
        public String getIconUrl() {
            return iconUrl;
        }

        public String getTagLine() {
            return tagLine;
        }

        public String getUrl() {
            return url;
        }

        /** The signature hash of the store-signed app. */
        public String getSignature() {
            return signature;
        }

        public boolean isAllowStoreSignedOnly() {
            return allowStoreSignedOnly;
        }

        /** True when the app is installed from the sponsored download rather than the store. */
        public boolean isSponsoredInstall() {
            return !TextUtils.isEmpty(sponsoredInstallUrl);
        }

        public String getSponsoredInstallUrl() {
            return sponsoredInstallUrl;
        }

        /** True when the user marked the app a favourite. */
        public boolean isIncluded() {
            return included;
        }

        public void setIncluded(boolean included) {
            this.included = included;
        }

        /** True for a preloaded or system app. */
        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * A purchase option of an in-app (subscription) campaign.
     */
    public static class Product implements Serializable {
        private static final long serialVersionUID = 1L;

        public String productId;
        public String price;
        public boolean priced;
        public boolean recurring;
        public String description;
        public String durationLabel;
        public String promo;
        public String promoMessage;
        public String offerCode;

        Product(JSONObject json) {
            productId = json.optString("productId");
            price = json.optString("price");
            priced = json.optBoolean("priced", !TextUtils.isEmpty(price));
            recurring = json.optBoolean("recurring");
            description = optText(json, "description");
            durationLabel = optText(json, "durationLabel");
            promo = optText(json, "promo");
            promoMessage = optText(json, "promoMessage");
            offerCode = optText(json, "offerCode");
        }
    }

    /**
     * Display flags of a campaign's status.
     */
    public static class StatusInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public boolean hideEndDate;
    }

    /**
     * A subscription's state as the carrier last reported it.
     */
    public static class SubscriptionState implements Serializable {
        private static final long serialVersionUID = 1L;

        public boolean active;
    }

    /**
     * Whether a campaign's sponsored data is used up.
     */
    public static class UsageState implements Serializable {
        private static final long serialVersionUID = 1L;

        public boolean exhausted;
    }

    /**
     * An offer of the catalogue.
     */
    public static class Campaign implements Serializable {
        private static final long serialVersionUID = 1L;

        private int id;
        private String name;
        private String title;
        private OfferType type;
        private int categoryId;
        private boolean featured;
        private boolean nearby;
        private boolean hidden;
        private boolean special;
        private boolean highlighted;
        private boolean sponsorshipEnabled = true;
        private List<Integer> operatorIds = new ArrayList<>();
        private List<Content> contents = new ArrayList<>();
        private List<Content> partialContents = new ArrayList<>();
        private List<Campaign> subCampaigns = new ArrayList<>();
        private List<Product> products = new ArrayList<>();
        private String appStoreProductId;

        private String startTime;
        private String endTime;
        private long endMillis = -1;
        private long duration = -1;
        private long rewardExpiryTime;

        private long usageLimit = -1;
        private long dataQuota = -1;
        private long totalUsage;
        private Map<Integer, Long> usageByContent = new HashMap<>();
        private String usageText;

        private RewardTracker.RewardType conversionModel;
        private String conversionUrl;
        private long threshold;
        private long progress;
        private double rewardAmount;
        private String rewardText;
        private String rewardShort;
        private String offerCode;
        private boolean redeemable;

        private String action;
        private String actionText;
        private String url;
        private List<String> inclusionUrls = new ArrayList<>();
        private List<String> exclusionUrls = new ArrayList<>();
        private String promoText;
        private String promoAmount;
        private String promoCurrency;
        private String seasonalPromo;
        private String sponsorName;
        private String sponsorLogoUrl;
        private String sponsorUrl;
        private DisplayMode sponsorDisplay;
        private StatusInfo statusInfo;
        private SubscriptionState subscriptionState;

        private boolean usageTracked;
        private boolean pending;
        private boolean completed;
        private boolean converted;
        private boolean rewardExpired;
        private boolean paused;
        private boolean subscribed;
        private boolean purchased;
        private int claimId;
        private String claimedOn;
        private long claimedOnMillis;
        private String completedOn;
        private String rewardedOn;
        private long rewardedOnMillis;
        private int purchaseId;
        public String purchasedOn;
        private double amount;
        private transient ClaimManager.ClaimResult entitlement;

        public Campaign() {
        }

        Campaign(JSONObject json) throws JSONException {
            id = json.optInt("id");
            name = json.optString("name");
            title = optText(json, "title");
            type = OfferType.valueOf(json.optString("type", OfferType.OFFERS.name()));
            categoryId = json.optInt("categoryId");
            featured = json.optBoolean("featured");
            nearby = json.optBoolean("nearby");
            hidden = json.optBoolean("hidden");
            special = json.optBoolean("special");
            highlighted = json.optBoolean("highlighted");
            sponsorshipEnabled = json.optBoolean("sponsorshipEnabled", true);
            operatorIds = readIds(json.optJSONArray("operatorIds"));
            contents = readContents(json.optJSONArray("contents"));
            partialContents = readContents(json.optJSONArray("partialContents"));
            JSONArray subs = json.optJSONArray("subCampaigns");
            for (int i = 0; subs != null && i < subs.length(); i++) {
                subCampaigns.add(new Campaign(subs.getJSONObject(i)));
            }
            JSONArray prods = json.optJSONArray("products");
            for (int i = 0; prods != null && i < prods.length(); i++) {
                products.add(new Product(prods.getJSONObject(i)));
            }
            appStoreProductId = optText(json, "appStoreProductId");

            startTime = optText(json, "startTime");
            endTime = optText(json, "endTime");
            endMillis = TextUtils.isEmpty(endTime) ? -1 : parseTime(endTime, -1);
            duration = json.has("duration") ? json.optLong("duration") * 1000 : -1;
            rewardExpiryTime = json.optLong("expiresAfter") * 1000;

            usageLimit = json.optLong("usageLimit", -1);
            dataQuota = json.optLong("dataQuota", usageLimit);
            JSONObject usage = json.optJSONObject("usage");
            if (usage != null) {
                for (java.util.Iterator<String> keys = usage.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    usageByContent.put(Integer.valueOf(key), usage.getLong(key));
                }
            }
            totalUsage = json.optLong("totalUsage", sum(usageByContent));
            usageText = optText(json, "usageText");

            if (!json.isNull("conversionModel")) {
                conversionModel = RewardTracker.RewardType.valueOf(json.getString("conversionModel"));
            }
            conversionUrl = optText(json, "conversionUrl");
            threshold = json.optLong("threshold");
            progress = json.optLong("progress");
            rewardAmount = json.optDouble("rewardAmount", 0);
            rewardText = optText(json, "rewardText");
            rewardShort = optText(json, "rewardShort");
            offerCode = optText(json, "offerCode");
            redeemable = json.optBoolean("redeemable");

            action = optText(json, "action");
            actionText = optText(json, "actionText");
            url = optText(json, "url");
            inclusionUrls = readStrings(json.optJSONArray("inclusionUrls"));
            exclusionUrls = readStrings(json.optJSONArray("exclusionUrls"));
            promoText = optText(json, "promoText");
            promoAmount = optText(json, "promoAmount");
            promoCurrency = optText(json, "promoCurrency");
            seasonalPromo = optText(json, "seasonalPromo");
            JSONObject sponsor = json.optJSONObject("sponsor");
            if (sponsor != null) {
                sponsorName = optText(sponsor, "name");
                sponsorLogoUrl = optText(sponsor, "logoUrl");
                sponsorUrl = optText(sponsor, "url");
                sponsorDisplay = DisplayMode.valueOf(sponsor.optString("display", DisplayMode.NAME.name()));
            }
            if (json.has("hideEndDate")) {
                statusInfo = new StatusInfo();
                statusInfo.hideEndDate = json.optBoolean("hideEndDate");
            }
            if (json.has("subscriptionActive")) {
                subscriptionState = new SubscriptionState();
                subscriptionState.active = json.optBoolean("subscriptionActive");
            }

            usageTracked = json.optBoolean("claimed");
            pending = json.optBoolean("pending");
            completed = json.optBoolean("completed");
            converted = json.optBoolean("converted");
            rewardExpired = json.optBoolean("rewardExpired");
            paused = json.optBoolean("paused");
            subscribed = json.optBoolean("subscribed");
            purchased = json.optBoolean("purchased", subscribed);
            claimId = json.optInt("claimId");
            setClaimedOn(optText(json, "claimedOn"));
            claimedOnMillis = parseTime(claimedOn, 0);
            completedOn = optText(json, "completedOn");
            setRewardedOnText(optText(json, "rewardedOn"));
            purchaseId = json.optInt("purchaseId");
            purchasedOn = optText(json, "purchasedOn");
            amount = json.optDouble("amount", 0);
        }

        private static List<Content> readContents(JSONArray array) throws JSONException {
            List<Content> list = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(new Content(array.getJSONObject(i)));
            }
            return list;
        }

        private static List<String> readStrings(JSONArray array) {
            List<String> list = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        }

        private static long sum(Map<Integer, Long> usage) {
            long total = 0;
            for (long value : usage.values()) total += value;
            return total;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return TextUtils.isEmpty(title) ? name : title;
        }

        public OfferType getType() {
            return type;
        }

        public void setTypeAlt(OfferType type) {
            this.type = type;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public boolean isFeatured() {
            return featured;
        }

        /** True for an offer of a place near the user. */
        public boolean isNearby() {
            return nearby;
        }

        public boolean isWebOffer() {
            return type == OfferType.WEB_OFFER;
        }

        public boolean isInAppOffer() {
            return type == OfferType.INAPP_OFFER;
        }

        public boolean isRewardCampaign() {
            return type == OfferType.REWARDS;
        }

        /** True for a data pass, whose data is for every sponsored app together. */
        public boolean isSpecial() {
            return special;
        }

        public void setSpecialFlag(boolean special) {
            this.special = special;
        }

        /** True when the campaign locks the other tabs until it is taken up. */
        public boolean isHidden() {
            return hidden;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public boolean isSponsorshipEnabled() {
            return sponsorshipEnabled;
        }

        /** The operators the campaign is for; empty means every operator. */
        public List<Integer> getOperatorIds() {
            return operatorIds;
        }

        public void addOperatorId(int operatorId) {
            operatorIds.add(operatorId);
        }

        public List<Content> getContentItems() {
            return contents;
        }

        /** The apps sponsored once a reward is earned, or else all the apps. */
        public List<Content> getContentList() {
            return partialContents.isEmpty() ? contents : partialContents;
        }

        /** True for a reward that also sponsors data for some apps once it is earned. */
        public boolean hasPartialContents() {
            return !partialContents.isEmpty();
        }

        /** True when the reward is earned and its sponsored apps are in use. */
        public boolean isPartial() {
            return rewardedOn != null && hasPartialContents();
        }

        public Content getFirstContent() {
            return contents.isEmpty() ? null : contents.get(0);
        }

        public int getFirstContentId() {
            return contents.isEmpty() ? 0 : contents.get(0).getId();
        }

        /** The icon URLs of the campaign's apps. */
        public List<String> getUsedContentNames() {
            List<String> icons = new ArrayList<>();
            for (Content content : contents) icons.add(content.getIconUrl());
            return icons;
        }

        public List<Campaign> getSubCampaigns() {
            return subCampaigns;
        }

        public List<Product> getProducts() {
            return products;
        }

        /** The product bought (appStoreProductId), or else the first. */
        public Product getPrimaryProduct() {
            for (Product product : products) {
                if (product.productId.equals(appStoreProductId)) return product;
            }
            return products.isEmpty() ? null : products.get(0);
        }

        /** The store product id of the purchase, or of the first product before a purchase. */
        public String getProductId() {
            if (appStoreProductId == null && getPrimaryProduct() != null) {
                return getPrimaryProduct().productId;
            }
            return appStoreProductId;
        }

        public void setAppStoreProductId(String appStoreProductId) {
            this.appStoreProductId = appStoreProductId;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTimeText() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        /** Sets the end of a purchase, as text and as time. */
        public void setExpiringOn(String expiringOn) {
            if (!TextUtils.isEmpty(expiringOn)) {
                endTime = expiringOn;
                endMillis = parseTime(expiringOn, -1);
            }
        }

        /** The end time in milliseconds, -1 when the campaign does not end. */
        public long getEndMillis() {
            return endMillis;
        }

        public void setEndMillis(long endMillis) {
            this.endMillis = endMillis;
        }

        /** How long a claim lasts, in milliseconds; -1 when it does not end. */
        public long getDuration() {
            return duration;
        }

        /** How long an earned reward lasts, in milliseconds. */
        public long getRewardExpiryTime() {
            return rewardExpiryTime;
        }

        public void setExpiresAfterMillis(long expiresAfter) {
            this.rewardExpiryTime = expiresAfter;
        }

        public StatusInfo getStatusInfo() {
            return statusInfo;
        }

        /** The sponsored bytes of a claim, -1 for unlimited. */
        public long getUsageLimit() {
            return usageLimit;
        }

        public void setUsageLimit(long usageLimit) {
            this.usageLimit = usageLimit;
        }

        /** The bytes of a data pass. */
        public long getDataQuota() {
            return dataQuota;
        }

        public long getTotalUsage() {
            return totalUsage;
        }

        /** The sponsored bytes used by one app of the campaign. */
        public long getUsageFor(int contentId) {
            Long usage = usageByContent.get(contentId);
            return usage == null ? 0 : usage;
        }

        public String getUsageText() {
            return TextUtils.isEmpty(usageText) ? getUsageTextShort() : usageText;
        }

        /** The usage limit as a size, e.g. "500 MB". */
        public String getUsageTextShort() {
            return formatSize(usageLimit);
        }

        /** What a reward asks for: a size for CPA_DATA, a duration for CPA_TIME. */
        public String getUsageSummary() {
            if (conversionModel == RewardTracker.RewardType.CPA_TIME) {
                return DateTimeUtils.formatDuration(threshold, " ", " ", AppContext.getContext());
            }
            return formatSize(threshold);
        }

        private static String formatSize(long bytes) {
            return DataUnitConverter.formatBytes(bytes, " ", true, false, TextFormatter.CaseType.NO_FORMATTING).getText();
        }

        public boolean isUsageTracked() {
            return usageTracked;
        }

        public void setUsageTracked(boolean usageTracked) {
            this.usageTracked = usageTracked;
        }

        public boolean isUsageLimitReached() {
            return usageLimit > -1 && totalUsage >= usageLimit;
        }

        /** True when the limit is used up or the end time has passed. */
        public boolean isUsageExhausted() {
            return isUsageLimitReached() || (endMillis > -1 && endMillis <= System.currentTimeMillis());
        }

        public UsageState getUsageState() {
            if (!usageTracked) return null;
            UsageState state = new UsageState();
            state.exhausted = isUsageExhausted();
            return state;
        }

        /** What ended the campaign's usage, or null while it lasts. */
        public ExhaustedEvent.LimitType getUsageType() {
            if (!isUsageExhausted()) return null;
            return isUsageLimitReached() ? ExhaustedEvent.LimitType.DATA : ExhaustedEvent.LimitType.TIME;
        }

        public RewardTracker.RewardType getConversionModel() {
            return conversionModel;
        }

        public String getConversionUrl() {
            return conversionUrl;
        }

        /** The data (bytes) or time (milliseconds) a reward asks for. */
        public long getThreshold() {
            return threshold;
        }

        /** The data or time done so far towards the threshold. */
        public long getLimitMs() {
            return progress;
        }

        public double getRewardAmount() {
            return rewardAmount;
        }

        public String getRewardText() {
            return rewardText;
        }

        public String getRewardShort() {
            return rewardShort;
        }

        /** The sponsor's logo URL; its "<type>" token names the size. */
        public String getRewardDescription() {
            return sponsorLogoUrl;
        }

        public String getOfferCode() {
            return offerCode;
        }

        public boolean isRedeemable() {
            return redeemable;
        }

        public boolean isRewardExpired() {
            return rewardExpired;
        }

        public boolean isConverted() {
            return converted;
        }

        public void setIsConversionSuccess(boolean converted) {
            this.converted = converted;
        }

        public String getAction() {
            return action;
        }

        public String getActionText() {
            return actionText;
        }

        public String getUrl() {
            return url;
        }

        public List<String> getInclusionUrls() {
            return inclusionUrls;
        }

        public List<String> getExclusionUrls() {
            return exclusionUrls;
        }

        public String getPromoText() {
            return promoText;
        }

        public String getPromoAmount() {
            return promoAmount;
        }

        public String getPromoCurrency() {
            return promoCurrency;
        }

        public String getSeasonalPromo() {
            return seasonalPromo;
        }

        public boolean hasSponsor() {
            return !TextUtils.isEmpty(sponsorName) || !TextUtils.isEmpty(sponsorLogoUrl);
        }

        public String getSponsorName() {
            return sponsorName;
        }

        /** The sponsor's link. */
        public String getStoreUrl() {
            return sponsorUrl;
        }

        public DisplayMode getSponsorDisplay() {
            return sponsorDisplay;
        }

        public boolean isPending() {
            return pending;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        public boolean isCompleted() {
            return completed;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public String getCompletedOnText() {
            return completedOn;
        }

        public void setCompletedOn(String completedOn) {
            this.completedOn = completedOn;
        }

        public int getClaimId() {
            return claimId;
        }

        public void setClaimId(int claimId) {
            this.claimId = claimId;
        }

        public String getClaimedOn() {
            return claimedOn;
        }

        public void setClaimedOn(String claimedOn) {
            this.claimedOn = claimedOn;
        }

        public long getClaimedOnMillis() {
            return claimedOnMillis;
        }

        public void setClaimedOnMillis(long claimedOnMillis) {
            this.claimedOnMillis = claimedOnMillis;
        }

        public String getRewardedOn() {
            return rewardedOn;
        }

        public long getRewardedOnMillis() {
            return rewardedOnMillis;
        }

        public void setRewardedOnText(String rewardedOn) {
            this.rewardedOn = rewardedOn;
            this.rewardedOnMillis = parseTime(rewardedOn, 0);
        }

        /** A top-up's date. */
        public String getTopupDate() {
            return rewardedOn;
        }

        public void setTopupTime(long millis) {
            this.rewardedOnMillis = millis;
        }

        /** A top-up's amount. */
        public double getAmount() {
            return amount;
        }

        public void setPrice(double amount) {
            this.amount = amount;
        }

        public boolean isPaused() {
            return paused;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        public void setSubscribed(boolean subscribed) {
            this.subscribed = subscribed;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        public SubscriptionState getSubscriptionState() {
            return subscriptionState;
        }

        /** Ends a subscription that the carrier reports expired. */
        public void markExpired() {
            subscribed = false;
            paused = false;
            endMillis = System.currentTimeMillis();
            endTime = DateTimeUtils.getTimeFromMillis(endMillis, TIME_FORMAT, false, true);
        }

        public int getPurchaseId() {
            return purchaseId;
        }

        public void setPurchaseId(int purchaseId) {
            this.purchaseId = purchaseId;
        }

        public boolean hasPurchaseId() {
            return purchaseId > 0;
        }

        public String getPurchasedOn() {
            return purchasedOn;
        }

        public void setPurchasedOn(String purchasedOn) {
            this.purchasedOn = purchasedOn;
        }

        public ClaimManager.ClaimResult getEntitlement() {
            return entitlement;
        }

        public void setEntitlement(ClaimManager.ClaimResult entitlement) {
            this.entitlement = entitlement;
        }
    }
}
