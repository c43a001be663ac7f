/*
 * Tracks the catalog's visible campaigns and posts Android notifications of two kinds: a new-offer
 * alert, shown at most once every six hours, and a data-limit alert when a campaign's usage
 * reaches the user's chosen percentage. runNotificationCheck, submitted by startBackgroundCheck to
 * a single-thread executor, merges pending reward content ids, compares the fetched campaigns with
 * the stored current list, queues unseen ones as new offers, and posts the first one the filter
 * allows. onProgressChanged receives usage progress and records each data-limit alert so it is not
 * repeated at that threshold or a lower one. Offer lists, used content ids, notified campaigns and
 * the last shown time live in preferences, and initialize loads them, so it must run before the
 * other methods.
 */
package com.meltario.freeway.backgroundtask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.DataPassNotificationManager;
import com.meltario.freeway.android.PercentThreshold;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.BaseActivity;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferNotificationManager implements Injector.Component, CatalogManager.ProgressListener, DataPassNotificationManager.CampaignListener {

    /**
     * Selects the preference key an offer list is stored under; NEW_OFFER entries carry all six
     * record fields, CURRENT_OFFER entries only the id and campaign flag.
     */
    public enum OfferType {NEW_OFFER, CURRENT_OFFER}

    /**
     * Decides which offer kinds findNextNotifiableOffer may pick; the default is BOTH.
     */
    public enum NotificationFilter {CAMPAIGN, REWARD, BOTH}

    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "AppsOfferNotificationManager");
    /**
     * The JSON keys for notified-campaign entries, shared by loadNotifiedCampaigns and
     * saveNotifiedCampaigns, so renaming either makes previously stored entries unreadable.
     */
    private final String campaignIdKey = "campaignId";
    private final String percentageKey = "notificationPercentage";
    /**
     * Format strings read once in the constructor; getNotificationMessage fills them with the
     * threshold percent and then the first content's name.
     */
    private final String dataExhaustMessage;
    private final String dataThresholdMessage;
    private CatalogManager offerProvider;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM dd, ''yy");
    private final int oneHourMillis = 60 * 60 * 1000;
    private final int cacheTimeoutMillis = 864210;
    private final long retryLimit = 6;
    private PreferenceHelper preferences;
    /**
     * The backing lists are wrapped as synchronized lists, but initialize replaces newOffers and
     * currentOffers with the plain lists that loadOffers returns.
     */
    private List<OfferRecord> newOffersBacking = new ArrayList<>();
    private List<OfferRecord> currentOffersBacking = new ArrayList<>();
    private List<OfferRecord> newOffers = Collections.synchronizedList(newOffersBacking);
    private List<OfferRecord> currentOffers = Collections.synchronizedList(currentOffersBacking);
    /**
     * Stays null until initialize; showDataLimitNotification then skips adding the record and
     * saveNotifiedCampaigns stores nothing.
     */
    private List<CampaignNotification> notifiedCampaigns;
    /**
     * One worker thread, so background checks submitted here run one at a time in submission
     * order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Content ids reported by getPendingRewardIds; syncUsedContentIds only adds to it, and it sets
     * each new offer's isAppUsed flag.
     */
    private List<Integer> usedContentIds = new ArrayList<>();
    private NotificationFilter notificationFilter = NotificationFilter.BOTH;
    private Context context;
    /**
     * Each name is both the JSON key and the selector passed to OfferRecord.getValue and setValue,
     * so it must match one of the names checked there.
     */
    private String[] newOfferFields = {"offerId", "contentId", "offerAppName", "isCampaign", "dataBytes", "isAppUsed"};
    private String[] currentOfferFields = {"offerId", "isCampaign"};

    /**
     * Only stores the context and reads the two message strings; preferences and the catalog
     * manager are obtained later in initialize.
     */
    public OfferNotificationManager(Context context) {
        this.context = context;
        this.dataExhaustMessage = AppUtils.getStringResource(ResourceIds.data_exhaust_message);
        this.dataThresholdMessage = AppUtils.getStringResource(ResourceIds.data_threshold_message);
    }

    /**
     * Takes the fetched campaigns, appends unseen ones to newOffers with their full details, and
     * then replaces currentOffers with placeholder records for every fetched campaign. A null or
     * empty input changes nothing.
     */
    private void updateOffers(List<CatalogData.Campaign> offers) {
        if (offers != null && offers.size() > 0) {
            boolean hasChanged = false;

            List<OfferRecord> latestOffers = new ArrayList<>();

            for (CatalogData.Campaign offer : offers) {
                if (offer != null) {
                    int offerId = offer.getId();

                    boolean isCampaign = !offer.isRewardCampaign();
                    // Placeholder with only id and campaign flag set; its other fields equal the
                    // defaults of records loaded with currentOfferFields, so contains() in
                    // isNewOffer can match them.
                    OfferRecord offerRecord = new OfferRecord(offerId, -1, "", isCampaign, -1, false);
                    latestOffers.add(offerRecord);

                    // isNewOffer returns false while currentOffers is empty, so the first fetch
                    // after an empty store only records the current list and queues nothing.
                    if (isNewOffer(offerRecord)) {
                        int contentId = offer.getFirstContentId();
                        long dataBytes;
                        String offerAppName = offer.getFirstContent().getName();

                        // Campaign offers take the usage limit directly, while reward offers
                        // convert the reward amount using the stored data rate; for example, a
                        // reward of 10 at a rate of 2 gives 5 times
                        // DataUnitConverter.getBytesPerMegabyte().
                        if (isCampaign) {
                            dataBytes = offer.getUsageLimit();
                        } else {
                            String dataRateJsonPrefString = preferences.getStringValue(PreferenceHelper.PrefKey.DATA_RATE, true);
                            double offerValue = offer.getRewardAmount();
                            double dataUnitInKbytes = Double.parseDouble(dataRateJsonPrefString);
                            dataBytes = (long) ((offerValue / dataUnitInKbytes) * DataUnitConverter.getBytesPerMegabyte());
                        }

                        boolean isAppUsed = isUsedContent(contentId);

                        offerRecord = new OfferRecord(offerId, contentId, offerAppName, isCampaign, dataBytes, isAppUsed);
                        newOffers.add(offerRecord);
                        hasChanged = true;
                    }
                }
            }

            // clear the existing list and reference the new offers as current offers.
            currentOffers.clear();
            currentOffers = latestOffers;

            // save current offers to the preferences.
            saveOffers(currentOfferFields, currentOffers, OfferType.CURRENT_OFFER);

            // save new offers to the preferences when new, new offers are detected.
            if (hasChanged) saveOffers(newOfferFields, newOffers, OfferType.NEW_OFFER);
        }
    }

    private List<CatalogData.Campaign> fetchOffers() {
        return offerProvider.getVisibleCampaigns();
    }

    /**
     * Rebuilds the notified-campaign records from the stored JSON array. When the preferences are
     * missing or the string is empty, the result is an empty list.
     */
    private List<CampaignNotification> loadNotifiedCampaigns() {
        List<CampaignNotification> temp = new ArrayList<>();

        if (preferences != null) {
            String data = preferences.getStringValue(PreferenceHelper.PrefKey.DATA_NOTIFICATION_HANDLED_CAMPAIGN_IDS_JSON, true);
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONArray arr = new JSONArray(data);
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // optInt gives 0 for a missing id, whereas getInt on the percentage
                            // throws when that key is missing.
                            int id = obj.optInt(campaignIdKey);
                            CampaignNotification campaignNotification = new CampaignNotification(id);
                            campaignNotification.setPercentage(obj.getInt(percentageKey));
                            temp.add(campaignNotification);
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error the loop stops, and the entries read before it are still
                    // returned.
                    e.printStackTrace();
                }
            }
        }

        return temp;
    }

    /**
     * Returns the index of the first new offer the current filter allows. It returns
     * newOffers.size() when none qualifies and -1 when the list is empty, so callers must check
     * both bounds.
     */
    private int findNextNotifiableOffer() {
        if (newOffers != null && newOffers.size() > 0) {
            // When this preference is false, a campaign offer qualifies only if its content id was
            // among the used ids when it was queued.
            boolean showAllNewOffers = preferences.getBooleanValue(PreferenceHelper.PrefKey.SHOW_NOTIFICATION_FOR_NEW_OFFER, true);

            int i = 0;
            for (; i < newOffers.size(); i++) {
                boolean shouldBeShown = false;

                OfferRecord record = newOffers.get(i);

                if (record != null) {
                    switch (notificationFilter) {
                        case CAMPAIGN:
                            if (record.isCampaign()) {
                                if (showAllNewOffers) {
                                    shouldBeShown = true;
                                } else {
                                    shouldBeShown = record.isAppUsed();
                                }
                            }
                            break;
                        case REWARD:
                            if (!record.isCampaign()) {
                                shouldBeShown = true;
                            }
                            break;
                        case BOTH:
                            if (!record.isCampaign()) {
                                shouldBeShown = true;
                            } else {
                                if (showAllNewOffers) {
                                    shouldBeShown = true;
                                } else {
                                    shouldBeShown = record.isAppUsed();
                                }
                            }
                            break;
                    }
                }

                if (shouldBeShown) {
                    return i;
                }
            }

            // past the end of the list when no offer qualifies.
            return i;
        }

        // -1 means the list is empty, which is different from the case where no entry qualifies.
        return -1;
    }


    private List<Integer> getUsedContentIds() {
        return offerProvider.getPendingRewardIds();
    }

    /**
     * Returns true when nothing has been shown yet (stored time 0) or at least six hours have
     * passed. For example, if the last alert was at T, a check at T+5h gives false and a check at
     * T+6h gives true.
     */
    private boolean shouldShowNotification() {
        // after every 6 hours the notification should be displayed.
        boolean retVal = false;

        long lastShownTime = preferences.getLong(PreferenceHelper.PrefKey.LAST_NOTIFICATION_SHOWN_TIME, true);
        long currTime = System.currentTimeMillis();
        boolean notificationShownTimeIsZero = false;
        // A zero time means no alert has been recorded, so the flag alone decides the result and
        // the first check always passes.
        if (lastShownTime == 0) {
            lastShownTime = currTime;
            notificationShownTimeIsZero = true;
        }

        long nextAppearanceTime = lastShownTime + (60 * 60 * 6 * 1000);

        if (currTime < nextAppearanceTime) {
            retVal = notificationShownTimeIsZero;
        } else {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Merges the catalog's pending reward ids into usedContentIds without duplicates, and persists
     * the list only when something was added.
     */
    private void syncUsedContentIds() {
        List<Integer> newList = getUsedContentIds();
        boolean hasChanged = false;

        if (newList != null && newList.size() > 0) {
            for (Integer item : newList) {
                if (!usedContentIds.contains(item)) {
                    usedContentIds.add(item);
                    hasChanged = true;
                }
            }
        }

        if (hasChanged) {
            if (usedContentIds != null && usedContentIds.size() > 0) {
                // The list is stored in its List.toString() form, such as "[3, 7]", which
                // initialize reads back through AppUtils.parseIntegerList.
                preferences.storeString(PreferenceHelper.PrefKey.USED_CONTENT_ID_LIST, usedContentIds.toString(), true);
            }
        }
    }

    /**
     * Resolves dependencies and restores all persisted state. It must precede
     * runNotificationCheck, onProgressChanged and clearNewOffers, which use the preferences
     * without a null check.
     */
    @Override
    public void initialize() {
        this.preferences = Injector.get(PreferenceHelper.class);
        this.offerProvider = Injector.get(CatalogManager.class);
        // Registers for usage progress, which arrives in onProgressChanged.
        this.offerProvider.addProgressListener(this);

        notifiedCampaigns = loadNotifiedCampaigns();
        newOffers = loadOffers(newOfferFields, OfferType.NEW_OFFER);
        currentOffers = loadOffers(currentOfferFields, OfferType.CURRENT_OFFER);
        usedContentIds = AppUtils.parseIntegerList(preferences.getStringValue(PreferenceHelper.PrefKey.USED_CONTENT_ID_LIST, true));
    }

    /**
     * Stores an empty string explicitly, because saveOffers writes nothing for an empty list and
     * would leave the old JSON in place.
     */
    public void clearNewOffers() {
        if (newOffers != null) {
            newOffers.clear();
        }

        preferences.storeString(getOfferDataKey(OfferType.NEW_OFFER), "", true);
    }

    /**
     * Queues an ActivityRunnable built with this manager on the single-thread executor and returns
     * without waiting for it.
     */
    public void startBackgroundCheck() {
        executor.submit(new ActivityRunnable(this));
    }

    /**
     * An offer counts as new only when currentOffers is non-empty and has no equal record;
     * equality compares all six string fields.
     */
    private boolean isNewOffer(OfferRecord offerRecord) {
        if (currentOffers != null && currentOffers.size() > 0) {
            return !currentOffers.contains(offerRecord);
        }

        return false;
    }

    /**
     * Returns true when the fetched list differs in size from currentOffers or contains a campaign
     * not among the current records. A null or empty fetch always returns false, so an empty
     * catalog never clears the stored lists.
     */
    private boolean hasOfferListChanged(List<CatalogData.Campaign> offers) {
        boolean hasChanged = false;
        if (offers != null && offers.size() > 0) {
            if (offers.size() != currentOffers.size()) {
                hasChanged = true;
            } else {
                // equal size.
                for (CatalogData.Campaign offer : offers) {
                    int offerId = offer.getId();
                    boolean isCampaign = !offer.isRewardCampaign();
                    OfferRecord offerRecord = new OfferRecord(offerId, -1, "", isCampaign, -1, false);

                    if (!currentOffers.contains(offerRecord)) {
                        hasChanged = true;
                        break;
                    }
                }
            }
        }

        return hasChanged;
    }

    private PreferenceHelper.PrefKey getOfferDataKey(OfferType type) {
        switch (type) {
            case NEW_OFFER:
                return PreferenceHelper.PrefKey.NEW_OFFER_DATA_JSON;
            case CURRENT_OFFER:
                return PreferenceHelper.PrefKey.CURRENT_OFFER_DATA_JSON;
            default:
                return null;
        }
    }

    /**
     * Serialises each record as a JSON object holding only the given fields. An empty or null list
     * writes nothing, and a record whose put fails is left out.
     */
    public void saveOffers(String fields[], List<OfferRecord> offers, OfferType type) {
        if (offers != null && offers.size() > 0) {
            JSONArray arr = new JSONArray();
            for (OfferRecord oRecord : offers) {
                JSONObject obj = new JSONObject();
                try {
                    for (String field : fields) {
                        // Every value is a string, so the stored JSON holds strings such as "42"
                        // and "true" that loadOffers reads back with optString.
                        obj.put(field, oRecord.getValue(field));
                    }

                    arr.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            preferences.storeString(getOfferDataKey(type), arr.toString(), true);
        }
    }

    /**
     * This method contains application logic for displaying local notifications
     */
    private void showDataLimitNotification(CatalogData.Campaign campaign, PercentThreshold notificationType, int percentage) {
        // An empty message means usage is still below the selected threshold, and in that case
        // nothing is recorded or shown.
        String message = "";

        message = getNotificationMessage(campaign, notificationType, percentage);

        if (!TextUtils.isEmpty(message)) {
            CampaignNotification campaignNotification = new CampaignNotification(campaign.getId());
            campaignNotification.setPercentage(notificationType.getPercent());

            // The alert is recorded and persisted before it is posted, so later progress callbacks
            // for the same campaign and threshold are skipped by hasNotifiedCampaign.
            if (notifiedCampaigns != null) {
                notifiedCampaigns.add(campaignNotification);
            }

            saveNotifiedCampaigns(notifiedCampaigns);

            Logger.info(logTag, "showDataLimitNotifications:: Showing notifications");
            // The id is the campaign id plus 100; posting again under the same id replaces the
            // earlier data-limit alert for that campaign.
            showNotification(buildNotification(context, "com.meltario.sponsered.open.launcher.activity_freeway_2.0.mobifonego", message, message, AppUtils.getAppIconRes()), campaign.getId() + 100);
        }
    }

    /**
     * Runs one check cycle: sync the used ids, refresh the offer lists, and post at most one
     * new-offer alert if the six-hour gap allows.
     */
    public void runNotificationCheck() {
        // This sync runs first so that the isAppUsed flags set in updateOffers reflect the latest
        // pending reward ids.
        syncUsedContentIds();

        List<CatalogData.Campaign> fetchedOffers = fetchOffers();

        if (hasOfferListChanged(fetchedOffers)) {
            updateOffers(fetchedOffers);
        }

        if (shouldShowNotification()) {
            int offerDisplayIndex = findNextNotifiableOffer();

            // The upper bound rejects the size value that findNextNotifiableOffer returns when no
            // offer qualifies.
            if (offerDisplayIndex > -1 && offerDisplayIndex < newOffers.size()) {
                OfferRecord offer = newOffers.get(offerDisplayIndex);
                // The offer is removed before the list is persisted, so it is not announced again
                // after a restart.
                newOffers.remove(offerDisplayIndex);

                List<String> notificationFields = buildNotificationFields(offer);
                // The fields list holds header, message, id and campaign flag in that order. The
                // notification id is the offer id plus 1000, which keeps it separate from
                // data-limit alerts at id plus 100.
                showNotification(buildCampaignNotification(context, "com.meltario.sponsered.open.launcher.activity_freeway_2.0.mobifonego", notificationFields.get(0), notificationFields.get(1), notificationFields.get(2), notificationFields.get(3), AppUtils.getAppIconRes()), offer.getOfferId() + 1000);

                preferences.setLong(PreferenceHelper.PrefKey.LAST_NOTIFICATION_SHOWN_TIME, System.currentTimeMillis(), true);

                // save the offers.
                if (newOffers.isEmpty()) {
                    preferences.storeString(getOfferDataKey(OfferType.NEW_OFFER), "", true);
                } else {
                    saveOffers(newOfferFields, newOffers, OfferType.NEW_OFFER);
                }

                // Reports which offer was announced, with its id sent as a string.
                MetricsTracker tracker = Injector.get(MetricsTracker.class);
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(offer.getOfferId()));
                tracker.trackEvent(MetricsTracker.EventType.CAMPAIGN_AVAILABLE_NOTIFICATION, eventParams);
            }
        }
    }

    /**
     * Rebuilds records from stored JSON. Fields missing from an object become empty strings,
     * fields outside the given array keep the defaults, and an empty store or a parse error yields
     * what was read so far.
     */
    private List<OfferRecord> loadOffers(String[] fields, OfferType type) {
        List<OfferRecord> tempList = new ArrayList<>();
        String savedData = preferences.getStringValue(getOfferDataKey(type), true);
        if (!TextUtils.isEmpty(savedData)) {
            try {
                JSONArray arr = new JSONArray(savedData);
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        if (obj != null) {
                            OfferRecord o = new OfferRecord();
                            for (String field : fields) {
                                o.setValue(field, obj.optString(field));
                            }
                            tempList.add(o);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return tempList;
    }

    /**
     * Returns false when no used ids are known; Integer equality is used for the lookup.
     */
    private boolean isUsedContent(Integer contentId) {
        if (usedContentIds != null && usedContentIds.size() > 0) {
            return usedContentIds.contains(contentId);
        }
        return false;
    }

    /**
     * Builds header, message, id and campaign flag as strings, in the order runNotificationCheck
     * reads them. A null offer gives an empty list.
     */
    private List<String> buildNotificationFields(OfferRecord offer) {
        List<String> fields = new ArrayList<>();

        if (offer != null) {
            String headerText;
            String messageText;
            String id;
            String isReward;

            String dataUnitStr;

            // A data amount of -1 is shown as the unlimited text rather than as a byte size.
            if (offer.getDataBytes() == -1) {
                dataUnitStr = AppUtils.getStringResource(ResourceIds.unlimited);
            } else {
                dataUnitStr = DataUnitConverter.formatBytes(offer.getDataBytes(), null, true, false, TextFormatter.CaseType.NO_FORMATTING).getText();
            }

            headerText = String.format(context.getResources().getString(ResourceIds.offer_notification_header_text), dataUnitStr);
            messageText = String.format(context.getResources().getString(ResourceIds.offer_notification_message_text), offer.getOfferAppName());
            id = String.valueOf(offer.getOfferId());
            // The value here is the campaign flag; buildCampaignNotification negates it into the
            // isReward extra, so a reward offer ends up with isReward true.
            isReward = String.valueOf(offer.isCampaign());

            fields.add(headerText);
            fields.add(messageText);
            fields.add(id);
            fields.add(isReward);
        }

        return fields;
    }

    /**
     * Writes every notified record as id and percentage JSON; an empty or null list writes
     * nothing.
     */
    private void saveNotifiedCampaigns(List<CampaignNotification> campaigns) {
        if (campaigns != null && campaigns.size() > 0) {
            JSONArray arr = new JSONArray();

            for (CampaignNotification notification : campaigns) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put(campaignIdKey, notification.getCampaignId());
                    obj.put(percentageKey, notification.getPercentage());
                    arr.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            preferences.storeString(PreferenceHelper.PrefKey.DATA_NOTIFICATION_HANDLED_CAMPAIGN_IDS_JSON, arr.toString(), true);
        }
    }

    /**
     * Called with a campaign's usage percent. It shows a data-limit alert when alerts are enabled
     * and this campaign has not yet been alerted at the selected threshold or a higher one.
     */
    @Override
    public void onProgressChanged(CatalogData.Campaign campaign, int percentage) {
        boolean isNotificationShown = false;
        boolean isNotificationEnabled = preferences.getBooleanValue(PreferenceHelper.PrefKey.ENABLE_DATA_LIMIT_NOTIFICATIONS, true);

        // The stored selection is used as an index into SdkConfig.actions, so it must be a valid
        // position in that array.
        PercentThreshold notificationType = SdkConfig.actions[preferences.getInt(PreferenceHelper.PrefKey.DATA_LIMIT_SELECTION, true)];
        isNotificationShown = hasNotifiedCampaign(campaign.getId(), notificationType);
        Logger.info(logTag, "onDataConsumed::isDataNotificationEnabled = " + isNotificationEnabled);
        Logger.info(logTag, "onDataConsumed::isNotificationShown = " + isNotificationShown);

        if (isNotificationEnabled && !isNotificationShown) {
            showDataLimitNotification(campaign, notificationType, percentage);
        }
    }

    /**
     * Returns true if any record for the campaign has a percentage at or above the threshold. For
     * example, with 80 stored, a threshold of 50 counts as already notified, while a threshold of
     * 100 does not.
     */
    private boolean hasNotifiedCampaign(int campaignId, PercentThreshold percentage) {
        if (notifiedCampaigns != null && notifiedCampaigns.size() > 0) {
            for (CampaignNotification notification : notifiedCampaigns) {
                if (notification.getCampaignId() == campaignId) {
                    if (notification.getPercentage() >= percentage.getPercent()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns "" when percentage is below the threshold. Otherwise it formats the threshold
     * percent and the first content's name into the exhaust text for HUNDRED_PERCENT, or into the
     * threshold text for any other value.
     */
    private String getNotificationMessage(CatalogData.Campaign campaign, PercentThreshold notificationType, int percentage) {

        String message = "";

        Logger.info(logTag, "getNotificationMessage::Data Percentage used = " + percentage);
        Logger.info(logTag, "getNotificationMessage::NotificationType = " + notificationType);

        boolean isNotificationAllowedForGivenPercent = percentage >= notificationType.getPercent();

        Logger.info(logTag, "getNotificationMessage::isNotificationAllowedForGivenPercent = " + isNotificationAllowedForGivenPercent);

        if (isNotificationAllowedForGivenPercent) {

            boolean isExhaustedTheData = notificationType == PercentThreshold.HUNDRED_PERCENT;
            if (isExhaustedTheData) {
                message = String.format(dataExhaustMessage, notificationType.getPercent(), campaign.getFirstContent().getName());
            } else {
                message = String.format(dataThresholdMessage, notificationType.getPercent(), campaign.getFirstContent().getName());
            }
        }

        return message;
    }

    /**
     * Posts through the system NotificationManager; a repeated id replaces the existing
     * notification.
     */
    protected void showNotification(Notification notification, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Builds a non-offer notification with id "0" and flag "false", which gives the intent a
     * campaignId of 0 and an isReward of true.
     */
    protected Notification buildNotification(Context context, String intentAction, String title, String text, int iconResId) {
        return buildCampaignNotification(context, intentAction, title, text, "0", "false", iconResId);
    }

    /**
     * Wraps an intent with the given action and the campaign extras in a PendingIntent, then
     * builds the notification. id must parse as an integer, and isReward is negated before it is
     * stored.
     */
    protected Notification buildCampaignNotification(Context context, String action, String title, String message, String id, String isReward, int iconResId) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("campaignId", Integer.valueOf(id));
        intent.putExtra("from", AppUtils.HomeTab.NOTIFICATION.toString());
        intent.putExtra("isReward", !Boolean.parseBoolean(isReward));

        PendingIntent pendingIntent = null;

        // When an activity is in front, its parent stack comes before the target intent, so Back
        // returns through that stack.
        BaseActivity currentActivity = BaseFreewayApplication2.currentActivity;
        if (currentActivity != null) {
            pendingIntent = createPendingIntent(context, Integer.valueOf(id), currentActivity.getClass(), intent);
        } else {
            pendingIntent = createPendingIntent(context, Integer.valueOf(id), null, intent);
        }

        NotificationCompat.Builder builder = createNotificationBuilder(context, pendingIntent, title, message, iconResId);
        Notification notification = null;

        if (builder != null) {
            notification = builder.build();
        }

        return notification;
    }

    /**
     * Uses id as the request code with FLAG_UPDATE_CURRENT, so a new intent with the same id and a
     * matching intent updates the existing PendingIntent's extras instead of adding one.
     */
    private PendingIntent createPendingIntent(Context context, int id, Class<?> srcActivity, Intent intent) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

        if (srcActivity != null) {
            taskStackBuilder.addParentStack(srcActivity);
        }

        taskStackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * Uses the field context rather than the parameter, and passes SdkConfig.notificationAction as
     * the channel id; the notification cancels itself when tapped and shows the full text in
     * big-text style.
     */
    private NotificationCompat.Builder createNotificationBuilder(Context context, PendingIntent pendingIntent, String title, String message, int iconResId) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, SdkConfig.notificationAction);
        builder.setSmallIcon(iconResId)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(bigTextStyle);

        return builder;
    }

    /**
     * Holds a campaign id and the threshold percent it was alerted at; several records may exist
     * for the same campaign.
     */
    private static class CampaignNotification {
        private final int campaignId;
        private int percentage;

        public CampaignNotification(int campaignId) {
            this.campaignId = campaignId;
        }

        private int getPercentage() {
            return percentage;
        }

        public int getCampaignId() {
            return campaignId;
        }

        private void setPercentage(int percentage) {
            this.percentage = percentage;
        }
    }

    /**
     * Keeps every value as a string so it can be copied to and from JSON by field name, and the
     * typed getters parse on each call.
     */
    private static class OfferRecord {
        private String offerId;
        private String contentId;
        private String isAppUsed;
        private String offerAppName;
        private String isCampaign;
        private String dataBytes;

        /**
         * These defaults equal the values of the placeholder records built for currentOffers,
         * which equals relies on.
         */
        public OfferRecord() {
            offerId = String.valueOf(-1);
            contentId = String.valueOf(-1);
            offerAppName = "";
            isCampaign = String.valueOf(false);
            dataBytes = String.valueOf(-1);
            isAppUsed = String.valueOf(false);
        }

        public OfferRecord(int offerId, int contentId, String appName, boolean isCampaign, long dataBytes, boolean isAppUsed) {
            this.offerId = String.valueOf(offerId);
            this.contentId = String.valueOf(contentId);
            this.offerAppName = String.valueOf(appName);
            this.isCampaign = String.valueOf(isCampaign);
            this.dataBytes = String.valueOf(dataBytes);
            this.isAppUsed = String.valueOf(isAppUsed);
        }

        /**
         * Field names are matched without regard to case, and unknown names are ignored.
         */
        public void setValue(String arg, String value) {
            if (arg.equalsIgnoreCase("offerId")) {
                this.offerId = value;
            } else if (arg.equalsIgnoreCase("contentId")) {
                this.contentId = value;
            } else if (arg.equalsIgnoreCase("offerAppName")) {
                this.offerAppName = value;
            } else if (arg.equalsIgnoreCase("isCampaign")) {
                this.isCampaign = value;
            } else if (arg.equalsIgnoreCase("dataBytes")) {
                this.dataBytes = value;
            } else if (arg.equalsIgnoreCase("isAppUsed")) {
                this.isAppUsed = value;
            }
        }

        /**
         * Unknown names return "", which saveOffers would then store under that key.
         */
        public String getValue(String arg) {
            String value = "";

            if (arg.equalsIgnoreCase("offerId")) {
                value = this.offerId;
            } else if (arg.equalsIgnoreCase("contentId")) {
                value = this.contentId;
            } else if (arg.equalsIgnoreCase("offerAppName")) {
                value = this.offerAppName;
            } else if (arg.equalsIgnoreCase("isCampaign")) {
                value = this.isCampaign;
            } else if (arg.equalsIgnoreCase("dataBytes")) {
                value = this.dataBytes;
            } else if (arg.equalsIgnoreCase("isAppUsed")) {
                value = this.isAppUsed;
            }

            return value;
        }

        public long getDataBytes() {
            return Long.valueOf(dataBytes);
        }

        public int getOfferId() {
            return Integer.valueOf(offerId);
        }

        public boolean isAppUsed() {
            return Boolean.valueOf(isAppUsed);
        }

        public boolean isCampaign() {
            return Boolean.valueOf(isCampaign);
        }

        public String getOfferAppName() {
            return offerAppName;
        }

        /**
         * Two records are equal only when all six stored strings match.
         */
        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;

            if (this == obj) {
                isEqual = true;
            } else {
                if (obj != null && obj instanceof OfferRecord) {
                    OfferRecord o = (OfferRecord) obj;
                    isEqual = valuesEqual(this.contentId, o.contentId) && valuesEqual(this.offerId, o.offerId) && valuesEqual(this.dataBytes, o.dataBytes) && valuesEqual(this.isAppUsed, o.isAppUsed) && valuesEqual(this.isCampaign, o.isCampaign) && valuesEqual(this.offerAppName, o.offerAppName);
                }
            }

            return isEqual;
        }

        /**
         * Both values null counts as equal; a null first value against a non-null second counts as
         * unequal.
         */
        private boolean valuesEqual(String value1, String value2) {
            boolean isEqual = false;

            if (value1 == null && value2 == null) {
                isEqual = true;
            } else if (value1 != null) {
                isEqual = value1.equals(value2);
            }

            return isEqual;
        }
    }
}
