package com.meltario.freeway.android;

import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.main.R;

import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.endpoints.CatalogData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to catalog progress for exhaustion at 100% and also turns catalog updates into
 * time-left, data-used and datapass threshold notifications.
 */
public class DataPassNotificationManager implements CatalogManager.ProgressListener {

    private static final String TAG = LogFormatter.formatMessage(
            LogFormatter.LogModule.SPON_LIB, "DataAndTimeNotificationTracker"
    );

    private static volatile DataPassNotificationManager instance;

    private PreferenceHelper preferenceManager;
    private CatalogManager catalogManager;
    private NotificationHelper notificationDisplay;
    private ConfigParamController configController;
    private FreewaySDKManager sdkManager;
    private List<CampaignListener> campaignListeners = new ArrayList<>();

    /**
     * List of percent at which notification will be generated
     */
    private List<Integer> percentThresholds;
    private List<Integer> thresholds;
    /**
     * Holds the percents for which the datapass notification has already been shown,
     * so that the notification is not duplicated for the same percent
     */
    private Set<Integer> notifiedDataPercents;

    /**
     * active subscription where we consumed all free data before but still to be rewarded again
     */
    private Set<Integer> pendingCampaignIds;
    private CatalogData.Campaign currentCampaign;
    private long dataPassTotal;
    private long consumedData;

    /**
     * Stores the percent progressed per data campaign.
     * <br>Format of [key-value] pair =>
     * <code>campaign.id - last sent percent</code>
     */
    private Map<Integer, Integer> dataSentPercents;

    /**
     * Stores the percent progressed per time campaign.
     * <br>Format of [key-value] pair =>
     * <code>campaign.id - last sent percent</code>
     */
    private Map<Integer, Integer> timeSentPercents;

    /**
     * Registers itself as a progress listener, so each instance created receives onProgressChanged
     * calls from the catalog manager.
     */
    private DataPassNotificationManager(){
        preferenceManager = Injector.get(PreferenceHelper.class);
        catalogManager = Injector.get(CatalogManager.class);
        configController = Injector.get(ConfigParamController.class);
        notificationDisplay = Injector.get(NotificationHelper.class);
        sdkManager = Injector.get(FreewaySDKManager.class);
        catalogManager.addProgressListener(this);
        notifiedDataPercents = new HashSet<>();
        pendingCampaignIds = new HashSet<>();
        dataSentPercents = new HashMap<>(1);
        timeSentPercents = new HashMap<>(1);
        percentThresholds = new ArrayList<>();
        thresholds = new ArrayList<>();
    }

    /**
     * Used to generate singleton object of this class.
     * @return Singleton instance of this class
     */
    public static DataPassNotificationManager getInstance() {
        if (instance == null) {
            synchronized (DataPassNotificationManager.class) {
                if (instance == null) {
                    instance = new DataPassNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Generate Data Used and time used notification for sponsored offers
     * @param campaigns list of all campaigns
     */
    public void notifyCampaigns(List<CatalogData.Campaign> campaigns) {
        // A null or empty list sends nothing and leaves the stored percents untouched.
        if (campaigns != null && campaigns.size() > 0) {

            // Collect time campaigns
            notifyTimeBasedCampaigns(campaigns);

            // Collect data campaigns
            notifyDataBasedCampaigns(campaigns);
        }
    }

    /**
     * Sends the %Data usage notifications for the provided campaigns and
     * persists the latest %Data usage per campaign in order to be able to
     * restore it across sessions
     *
     * @param campaigns Campaigns to analyze
     * @param percentThresholds percents at which notifications are generated
     * @return Campaigns for which a notification was sent
     */
    private List<CatalogData.Campaign> collectDataCampaigns(List<CatalogData.Campaign> campaigns,
                                               List<Integer> percentThresholds) {
        // A campaign is added once for every newly reached threshold, so going from 40% to 95%
        // with thresholds [50, 90] sends two notifications.
        List<CatalogData.Campaign> notifiedCampaigns = new ArrayList<>();

        Map<Integer, Integer> savedOfferList = new HashMap<>();
        for (CatalogData.Campaign campaign : campaigns) {
            // Skip ineligible web offers
            if (!campaign.isInAppOffer() && (!campaign.isRewardCampaign() || campaign.hasPartialContents())) {
                if (!campaign.isSpecial() && campaign.getUsageLimit() > -1L) {
                    // Example: usage 750 of a 1000 limit gives 75, which reaches 50 but not 90.
                    int percentProgress = calculateDataPercent(campaign);
                    if (percentProgress > 0) {
                        for (Integer campaignPercent : percentThresholds) {
                            if (percentProgress >= campaignPercent) {
                                final int campaignID = campaign.getId();
                                if (shouldSendDataPercent(campaign.getId(), campaignPercent, true)) {
                                    notifiedCampaigns.add(campaign);
                                    showNotification(campaign, false, campaign.isPartial(), true, campaignPercent, 0);
                                    Logger.info(TAG, "Data Notification-Send for campaign Id ::" + campaign.getId() + " for percentage :: " + campaignPercent + "%");
                                }
                                // Every reached threshold is saved, even when nothing is sent, so
                                // the stored value for a campaign ends up as the last reached
                                // threshold in list order.
                                savedOfferList.put(campaignID, campaignPercent);
                            }
                        }
                    }
                }
            }
        }
        // Replaces the whole stored list with this pass's entries only; campaigns not reached in
        // this pass drop out of storage.
        saveSentPercents(savedOfferList, true);
        return notifiedCampaigns;
    }

    /**
     * Collects the time campaigns for which a notification should be sent and
     * persists the latest %Time per campaign in order to be able to
     * restore it across sessions
     *
     * @param campaigns Campaigns to analyze
     * @param percentThresholds percents at which notifications are generated
     * @return Campaigns for which a notification should be sent
     */
    private List<CatalogData.Campaign> collectTimeCampaigns(List<CatalogData.Campaign> campaigns, List<Integer> percentThresholds) {

        List<CatalogData.Campaign> notifiedCampaigns = new ArrayList<>();
        Map<Integer, Integer> savedOfferList = new HashMap<>();
        for (CatalogData.Campaign campaign : campaigns) {
            // If this campaign is a web offer, skip it
            if (!campaign.isInAppOffer()
                    && (!campaign.isRewardCampaign() || campaign.hasPartialContents())) {
                // Make sure the campaign has an end date
                if (campaign.getEndMillis() > -1L) {
                    // The value is percent of time left, so a campaign qualifies for a threshold
                    // when time left falls to or below it.
                    int percentProgress = calculateTimePercent(campaign);
                    if (percentProgress > 0) {
                        // Reset for each campaign so that at most one time notification is queued
                        // per campaign per pass.
                        int stopIteration = 0;
                        for (Integer campaignPercent : percentThresholds) {
                            if (percentProgress <= campaignPercent) {             // Notification per campaign should be generated only once
                                final int campaignID = campaign.getId();
                                if (stopIteration == 0 && shouldSendTimePercent(campaign, campaignPercent, false)) {      // once a notification is queued the remaining percents are only saved
                                    stopIteration = 1;
                                    notifiedCampaigns.add(campaign);
                                    Logger.info(TAG, "Time Notification-Send for ::" + campaignPercent + "%");
                                }
                                // Like the data case, the stored value becomes the last qualifying
                                // threshold in list order, not the one that was notified.
                                savedOfferList.put(campaignID, campaignPercent);
                            }
                        }
                    }
                }
            }
        }
        // Passing false selects the time-based preference key.
        saveSentPercents(savedOfferList, false);
        return notifiedCampaigns;
    }

    /**
     * Calculates the %Data usage for
     * the provided campaign
     *
     * @param campaign Campaign for which to calculate usage
     * @return %Data usage of the campaign
     */
    private int calculateDataPercent(final CatalogData.Campaign campaign) {
        // A limit of 0 gives a float division by zero: 0/0 is NaN, which casts to 0, and a
        // positive usage gives Infinity, which casts to Integer.MAX_VALUE.
        if (campaign.getUsageLimit() > -1L)
            return (int)(((float)campaign.getTotalUsage() / (float)campaign.getUsageLimit()) * 100f);
        else
            return 0;
    }

    private boolean shouldSendDataPercent(final int campaignID, final int valueToCheck, boolean isForDataUtilization) {
        // An empty map is treated as not yet loaded, so it is refilled from preferences on every
        // call until it holds an entry.
        dataSentPercents = dataSentPercents == null || dataSentPercents.size() == 0
                ? loadSentPercents(isForDataUtilization)
                : dataSentPercents;

        // By default the notification is shown. If a percent is already saved for the
        // campaign, the notification is sent only if the saved percent is less than the new percent

        boolean shouldSendNotificationForDataConsumePercent = true;
        if (dataSentPercents.get(campaignID) != null) {
            int savedPercent = dataSentPercents.get(campaignID);
            if (savedPercent >= valueToCheck) {
                shouldSendNotificationForDataConsumePercent = false;
            }
        }
        if (shouldSendNotificationForDataConsumePercent) {
            // Recording the value here means a second call with the same campaign and percent
            // returns false.
            dataSentPercents.put(campaignID, valueToCheck);
            Logger.info(TAG, "shouldSendNotificationForDataConsumePercent for campaignId  :: " + campaignID + " => true");
        }

        return shouldSendNotificationForDataConsumePercent;
    }

    /**
     * The comparison is reversed from the data case because time percent counts down; a lower
     * threshold is a later stage.
     */
    private boolean shouldSendTimePercent(final CatalogData.Campaign campaign, final int valueToCheck, boolean isForDataUtilization) {

        // Runs before the cache check so that a renewed campaign's saved percent can be removed
        // before it is compared.
        updateTimeUsageState(campaign);
        // Called with false, this loads from the time-based preference key.
        timeSentPercents = timeSentPercents == null || timeSentPercents.size() == 0
                ? loadSentPercents(isForDataUtilization)
                : timeSentPercents;

        // By default the notification is shown. If a percent is already saved for the
        // campaign, the notification is sent only if the saved percent is more than the new percent

        boolean shouldSendNotificationForTimeUsagePercent = true;
        if (timeSentPercents.get(campaign.getId()) != null) {
            int savedPercent = timeSentPercents.get(campaign.getId());
            if (savedPercent <= valueToCheck) {
                shouldSendNotificationForTimeUsagePercent = false;
            }
        }
        if (shouldSendNotificationForTimeUsagePercent) {
            //Store the campaign id and percentage as a campaign is consumed for that percentage only once
            timeSentPercents.put(campaign.getId(), valueToCheck);
            Logger.info(TAG, "isNotificationSendForTimeUsagePercent for campaignId  :: " + campaign.getId() + " false");
        }
        return shouldSendNotificationForTimeUsagePercent;
    }

    /**
     * Returns true at most once per registration of the id, because a match removes it.
     */
    private boolean consumePendingCampaign(final int id) {
        boolean status = false;
        if (pendingCampaignIds != null && pendingCampaignIds.size() > 0) {
            if (pendingCampaignIds.contains(id)) {
                pendingCampaignIds.remove(id);
                status = true;
            }
        }
        return status;
    }


    // //region json conversion methods

    /**
     * Stores the provided list of campaigns and their
     * corresponding latest usage percent as JSON array
     * in preferences.
     *
     * @param notificationList New usage percents to store
     * @param isForDataUtilization if Data Utilization
     */
    private void saveSentPercents(Map<Integer, Integer> notificationList, boolean isForDataUtilization) {
        // An empty or null map writes nothing, so the earlier stored value stays.
        if (notificationList != null && notificationList.size() > 0) {
            JSONArray localJsonObject = new JSONArray();
            // Each entry becomes a single-key object with both id and percent written as strings,
            // for example [{"12":"50"},{"34":"90"}].
            for (Map.Entry dataUsageCurrentStatus : notificationList.entrySet()) {
                JSONObject internalObject = new JSONObject();
                try {
                    internalObject.put(dataUsageCurrentStatus.getKey().toString(), dataUsageCurrentStatus.getValue().toString());
                    localJsonObject.put(internalObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.info(TAG, "saveNotificationWithPercentInPrefrence :: " + localJsonObject.toString());
            if (isForDataUtilization) {
                preferenceManager.storeString(PreferenceHelper.PrefKey.DATA_BASED_NOTIFICATION_IDS, localJsonObject.toString(), true);
            } else {
                preferenceManager.storeString(PreferenceHelper.PrefKey.TIME_BASED_NOTIFICATION_IDS, localJsonObject.toString(), true);
            }
        }
    }

    /**
     * Loads the usage percent per campaign ID from the
     * string format to a map.
     *
     * @return Map of campaign ID and usage percent for each campaign
     */
    private Map<Integer, Integer> loadSentPercents(boolean isForDataUtilization) {
        Map<Integer, Integer> savedOfferList = new HashMap<>();
        String savedJSONString;
        if (isForDataUtilization) {
            savedJSONString = preferenceManager.getStringValue(PreferenceHelper.PrefKey.DATA_BASED_NOTIFICATION_IDS, true);
        } else {
            savedJSONString = preferenceManager.getStringValue(PreferenceHelper.PrefKey.TIME_BASED_NOTIFICATION_IDS, true);
        }
        // Empty or missing storage gives an empty map, which the callers treat as nothing sent
        // yet.
        if (!TextUtils.isEmpty(savedJSONString)) {
            JSONArray jsonArrayPercentMap;
            try {
                jsonArrayPercentMap = new JSONArray(savedJSONString);
                if (jsonArrayPercentMap.length() > 0) {
                    for (int i = 0; i < jsonArrayPercentMap.length(); i++) {
                        JSONObject jsonObjectPercentMap = jsonArrayPercentMap.optJSONObject(i);
                        if (jsonObjectPercentMap != null) {
                            Iterator<String> keys = jsonObjectPercentMap.keys();
                            // Mechanism added to extract data from saved list of orders
                            while (keys.hasNext()) {
                                final String prevCampaignID = keys.next();
                                // Values are read through toString before parsing, so both string
                                // and numeric JSON values are accepted.
                                int storedPercentValue = Integer.parseInt(jsonObjectPercentMap.get(prevCampaignID).toString());
                                final int campaignID = Integer.parseInt(prevCampaignID);
                                savedOfferList.put(campaignID, storedPercentValue);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // On a JSON error, entries parsed before it are still returned.
                e.printStackTrace();
            }
        }
        Logger.info(TAG, "getAllReadySendNotificationList :: savedOfferList :: " + savedOfferList.toString());
        return savedOfferList;
    }


    // //endregion json conversion methods


    /**
     * Generate the time based notifications only if the user is eligible for the same
     * @param campaigns List of all campaigns
     */
    private void notifyTimeBasedCampaigns(List<CatalogData.Campaign> campaigns) {
        // The time thresholds come from the non-data configuration (false), separate from the data
        // thresholds.
        List<Integer> percentThresholds = AppUtils.getNotificationPercentages(configController, false);
        if (sdkManager.isEligibleForSponsorship()
                && percentThresholds.size() > 0
                && campaigns != null && campaigns.size() > 0) {

            List<CatalogData.Campaign> notifiedCampaigns = collectTimeCampaigns(campaigns, percentThresholds);
            if (notifiedCampaigns.size() > 0) {
                // All due time campaigns are merged into one notification built from the first
                // campaign, with the count shown in the message.
                showNotification(notifiedCampaigns.get(0),false, false, false, 0, notifiedCampaigns.size());
            }
        }
    }

    private void updateTimeUsageState(CatalogData.Campaign campaign) {
        // in case this offer was consumed before and this time the
        // offer was renewed then it should get updated for offer expiry
        if (timeSentPercents != null && timeSentPercents.size() > 0) {
            int campaignID = campaign.getId();
            // A campaign with partial contents that is pending and not partial yet is remembered
            // as awaiting a new reward.
            if (campaign.hasPartialContents() && campaign.isPending() && !campaign.isPartial()) {
                if (pendingCampaignIds != null) {
                    if (!pendingCampaignIds.contains(campaignID)) {
                        pendingCampaignIds.add(campaignID);
                    }
                }
            }
            // Once such a pending campaign becomes partial, its saved time percent is dropped so
            // its time thresholds can notify again.
            if (campaign.hasPartialContents() && campaign.isPartial() && consumePendingCampaign(campaignID)) {
                timeSentPercents.remove(campaign.getId());
            }
        }
    }

    /**
     * Calculates the %Time left for the provided campaign.
     *
     * @param campaign Campaign for which to calculate usage
     * @return %Time left of the campaign
     */
    private int calculateTimePercent(final CatalogData.Campaign campaign) {
        final long endTime = campaign.getEndMillis();
        int percentageConsumed = 0;
        if (endTime > -1L) {
            // The period starts at the reward time for campaigns with partial contents and at the
            // claim time for the others.
            long startTime = campaign.hasPartialContents() ? campaign.getRewardedOnMillis() : campaign.getClaimedOnMillis();
            // Uses the stored server time rather than the device clock; after the end time the
            // result is negative and callers ignore it.
            long timeProgressed = endTime - preferenceManager.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
            final long campaignLifeLine = endTime - startTime;
            // Example: start 0, end 1000, server time 750 gives 250/1000, which is 25% left.
            percentageConsumed = (int) (((float) timeProgressed / (float) campaignLifeLine) * 100f);
        }
        return percentageConsumed;
    }

    /**
     * Generate the data based notifications only if the user is eligible for the same
     * @param campaigns List of all campaigns
     */
    private void notifyDataBasedCampaigns(List<CatalogData.Campaign> campaigns) {

        List<Integer> percentThresholds = AppUtils.getNotificationPercentages(configController, true);
        if (sdkManager.isEligibleForSponsorship()
                && percentThresholds.size() > 0
                && campaigns != null && campaigns.size() > 0) {

            // The returned list is not used here; each data notification is already shown inside
            // the collection.
            collectDataCampaigns(campaigns, percentThresholds);
        }
    }

    public void notifyCampaignsUpdated(List<CatalogData.Campaign> bundleSet, CatalogData.Campaign specialCampaign) {
        // grey boxes handling
        if (null != bundleSet && bundleSet.size() > 0) {
            // Regular campaigns are processed only when the list has entries; the datapass step
            // below runs either way.
            notifyCampaigns(bundleSet);
        }

        // datapass reward campaign
        onDataPassUpdated(specialCampaign);
    }

    public interface CampaignListener {
    }

    /**
     * Updates the datapass reward campaign totals and notifies reached thresholds
     * @param currentDataPassCampaign datapass campaign
     */
    public void onDataPassUpdated(CatalogData.Campaign currentDataPassCampaign) {
        // update datapass campaign state
        if (currentDataPassCampaign == null) {
            // A missing datapass clears the tracked totals, but only if a total was tracked
            // before.
            if (dataPassTotal > 0L) {
                resetDataPass(0L, 0L);
            }
        } else if (preferenceManager.getBooleanValue(PreferenceHelper.PrefKey.IS_SPONSORED_DATAPASS_REWARD_ACTIVE, true) && sdkManager.isEligibleForSponsorship()) {

            // Runs only while the sponsored datapass reward preference is set and the user is
            // eligible; otherwise the tracked totals stay unchanged.
            currentCampaign = currentDataPassCampaign;

            long currentDataPassAvailable = currentCampaign.getUsageLimit();
            long currentDatapassConsumedData = currentCampaign.getUsageFor(CatalogManager.DATA_PASS_CONTENT_ID);

            // Stored in the field because notifyIfThresholdReached reads the thresholds from it.
            percentThresholds = AppUtils.getNotificationPercentages(configController, true);

            boolean shouldResetValues = false;
            Logger.info(TAG, "/****************Update DataPass Data***********************/"
                    + "\n mDataPassTotal available :: " + dataPassTotal
                    + "\n mTotalConsumedData :: " + consumedData
                    + "\n currentDataPassAvailable from catalog :: " + currentDataPassAvailable
                    + "\n currentDatapassConsumedData from catalog :: " + currentDatapassConsumedData);

            // A total of 0 means no datapass is tracked yet, so the catalog value is taken as is.
            if (dataPassTotal == 0) {
                dataPassTotal = currentDataPassAvailable;
            } else if (currentDataPassAvailable > dataPassTotal) {
                dataPassTotal = currentDataPassAvailable;
                // Remove all filter list
                notifiedDataPercents.clear();
            } else if (currentDataPassAvailable < dataPassTotal) {
                // A smaller limit is treated as a new pass; the values are replaced only after the
                // threshold check, so the check still uses the old total.
                shouldResetValues = true;
            }

            if (consumedData == 0) {
                consumedData = currentDatapassConsumedData;
            } else if (currentDatapassConsumedData > consumedData) {
                consumedData = currentDatapassConsumedData;
            } else if (currentDatapassConsumedData < consumedData) {
                // Consumption going down is likewise treated as a new pass and triggers a reset
                // after the check.
                shouldResetValues = true;
            }

            // Runs on every update that passes the eligibility check, whether or not any value
            // changed.
            notifyIfThresholdReached(currentDataPassCampaign, shouldResetValues, currentDataPassAvailable, currentDatapassConsumedData);
        }
    }

    /**
     * Percent of the datapass used, taking the new catalog values into account
     * when the values are about to be reset
     */
    private int calculatePercentUsed(boolean shouldResetValues, long currentDataPassAvailable, long currentDatapassConsumedData) {
        int percentageConsumedRounded;
        if (shouldResetValues) {
            // Example: old total 1000, new available 600 and new consumed 100 give 1000 - 600 +
            // 100 = 500, which is 50% of the old total.
            long dataConsumedCurrent = dataPassTotal - currentDataPassAvailable + currentDatapassConsumedData;
            percentageConsumedRounded = (int) ((((float) dataConsumedCurrent) / dataPassTotal) * 100f);
            Logger.info(TAG, "getPercentageUsed :: before reset******************** :: percent :: " + percentageConsumedRounded + "\n old DataPassTotal ::   " + dataPassTotal
                    + "\n new DataPassTotal :: " + currentDataPassAvailable
                    + "\n old Consumed Data :: " + consumedData
                    + "\n new Consumed Data :: " + currentDatapassConsumedData);
        } else {
            // A total of 0 gives NaN or Infinity, which cast to 0 or Integer.MAX_VALUE.
            percentageConsumedRounded = (int) ((((float) consumedData) / dataPassTotal) * 100f);
        }
        return percentageConsumedRounded;
    }

    /**
     * Reset the current data pass values with new data pass data
     * @param currentDataPassAvailable datapass available
     * @param currentDatapassConsumedData datapass consumed
     */
    public void resetDataPass(long currentDataPassAvailable, long currentDatapassConsumedData) {
        Logger.info(TAG, "resetDatapassAvailableData :: Resetting values with :: "
                + "\n old DataPassTotal ::   " + dataPassTotal
                + "\n new DataPassTotal :: " + currentDataPassAvailable
                + "\n old Consumed Data :: " + consumedData
                + "\n new Consumed Data :: " + currentDatapassConsumedData);
        dataPassTotal = currentDataPassAvailable;
        consumedData = currentDatapassConsumedData;
        // Clearing the sent set lets every datapass threshold notify again for the new values.
        notifiedDataPercents.clear();
    }

    /**
     * Clears the datapass values and all saved notification percents
     */
    public void resetNotificationState() {
        // Besides the in-memory maps, both stored lists are cleared, so the next load starts
        // empty.
        resetDataPass(0L, 0L);
        dataSentPercents.clear();
        timeSentPercents.clear();
        pendingCampaignIds.clear();
        preferenceManager.storeString(PreferenceHelper.PrefKey.DATA_BASED_NOTIFICATION_IDS, null, true);
        preferenceManager.storeString(PreferenceHelper.PrefKey.TIME_BASED_NOTIFICATION_IDS, null, true);
    }


    /**
     * Display the threshold message for data pass
     * @param specialCampaign datapass campaign
     * @param shouldResetValues whether the datapass values are reset afterwards
     * @param currentDataPassAvailable datapass available
     * @param currentDatapassConsumedData datapass consumed
     */
    private void notifyIfThresholdReached(CatalogData.Campaign specialCampaign, boolean shouldResetValues, long currentDataPassAvailable,
                                          long currentDatapassConsumedData) {

        int percentageConsumedRounded = calculatePercentUsed(shouldResetValues, currentDataPassAvailable, currentDatapassConsumedData);

        // if percent is equal or more than first percent threshold
        if (percentThresholds.size() > 0
                && percentageConsumedRounded >= percentThresholds.get(0).intValue()) {

            int rounded = findThresholdToNotify(percentageConsumedRounded, percentThresholds);
            // if post rounded % notification should be sent and not already sent
            if (rounded > 0 && notifiedDataPercents.add(rounded)) {
                Logger.info(TAG, "going to show notification for original percent :: " + percentageConsumedRounded);
                Logger.info(TAG, "going to show notification for modified percent :: " + rounded);

                showNotification(specialCampaign, false, true, true, rounded, 0);
            }
        }

        // The reset comes after the notification so the percent and remaining data use the values
        // from before the reset.
        if (shouldResetValues) {
            resetDataPass(currentDataPassAvailable, currentDatapassConsumedData);
        }
    }

    /**
     * Returns the highest threshold reached, or 0 if none is reached or it was already notified.
     * Example: [50, 90, 100] at 95 gives 90.
     */
    private int findThresholdToNotify(int percentageConsumedRounded, List<Integer> percentageThresholdList) {
        int rounded = 0;
            /* Find the index of the last threshold in the list
             * that the current percent has reached
             */
        int index = -1;
        // The list must be ascending; the loop stops at the first threshold that has not been
        // reached.
        for (Integer threshold : percentageThresholdList) {
            if (percentageConsumedRounded >= threshold) {
                index++;
            } else {
                break;
            }
        }

        /* Notify only for a reached threshold for which
         * no notification has been sent yet
         */
        if (index > -1) {
            rounded = percentageThresholdList.get(index);
            if (percentageConsumedRounded < rounded || notifiedDataPercents.contains(rounded)) {
                rounded = 0;
            }
        }
        return rounded;
    }

    /**
     * Formats the amount of mobile data with at most 1 decimal digit
     * @param roundedData Mobile data as amount and unit separated by a space
     * @return mobile data with at most 1 decimal digit followed by the unit
     */
    private String formatDataRemaining(String roundedData) {

        // The input must contain a space-separated unit, because split[1] is read without a check.
        String[] split = roundedData.split(" ");
        // Parsing uses the default locale's separators, so the amount must be written with them.
        DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        format.setDecimalSeparatorAlwaysShown(false);
        // If parsing fails, the amount falls back to 0 and the unit is kept.
        double formattedData = 0;
        try {
            formattedData = format.parse(split[0]).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String finalString = format.format(formattedData);
        // The space is not put back. Example: "3.46 MB" becomes "3.5MB".
        roundedData = finalString + split[1];
        return roundedData;

    }

    /**
     * Genetate the notification for time expiry and data usage campaign
     * @param campaign Current campaign
     * @param isExhaust datapass reward exhaust
     * @param isDataAlert campaign is time campaign or data campaign
     * @param isDataRemaining data added in notification or not
     * @param percentage percentage of data/time usage
     * @param timeBasedCampaignCount time based campaign count
     *
     */
    private void showNotification(final CatalogData.Campaign campaign, boolean isExhaust, boolean isDataAlert,
                                  boolean isDataRemaining, int percentage, int timeBasedCampaignCount) {

        // Stays -1 when neither branch applies; the value is only used when isDataRemaining is
        // true.
        long dataRemainingInMB = -1;
        if (isDataAlert && campaign.isSpecial()) {
            if (isExhaust) {
                dataRemainingInMB = 0;
            } else {
                // The special datapass uses the tracked totals, not the campaign's own usage
                // fields.
                dataRemainingInMB = dataPassTotal - consumedData;
            }
        } else if (isDataRemaining) {
            long totalOfferData = campaign.getUsageLimit();
            long dataUsageOfOffer = campaign.getTotalUsage();
            dataRemainingInMB = totalOfferData - dataUsageOfOffer;
        }

        String roundedData = null;
        if (isDataRemaining) {
            if (dataRemainingInMB > 0) {
                String text = DataUnitConverter.formatBytes(dataRemainingInMB, " ", true, false, TextFormatter.CaseType.NO_FORMATTING).getText();
                Logger.info(TAG, "going to show notification " + " with remaining data :: " + text);

                roundedData = formatDataRemaining(text);
                Logger.info(TAG, "going to show notification " + " with round off data :: " + roundedData);

            } else {
                Logger.info(TAG, "going to show notification " + " with remaining data :: " + dataRemainingInMB
                        + " percent => " + percentage);
                // Zero or negative remaining data turns any threshold notice into the final
                // exhausted notice, shown as 100%.
                isExhaust = true;
                // last notification with message to exhaust
                percentage = 100;
            }
        }

        String msgText = getNotificationMessage(campaign, isExhaust, isDataRemaining, isDataAlert, roundedData, percentage,
                timeBasedCampaignCount);
        String titleText = getNotificationTitle(campaign, isDataRemaining, isDataAlert);
        // if the mesage is null or text is empty then not showing the notification
        if ((TextUtils.isEmpty(msgText))) {
            return;
        }
        displayNotification(campaign, percentage, titleText, msgText);
    }

    /**
     * Header for the notification title <br>
     * For a web offer it will show the Offer Name <br>
     * @param campaign Current campaign
     * @param isDataRemaining data remaining flag
     * @param isDataAlert campaign is data campaign
     * @return title text
     */
    private String getNotificationTitle(final CatalogData.Campaign campaign, boolean isDataRemaining, boolean isDataAlert) {
        String titleText;
        Logger.info(TAG, "getNotificationTitle");
        titleText = "";
        // Time notifications always get an empty title.
        if (isDataRemaining) {
            if (isDataAlert) {
                if (campaign.isSpecial()) {
                    titleText = AppUtils.getStringResource(R.string.app_name_datapass);
                } else {
                    if (campaign.getContentList() != null && campaign.getContentList().size() > 0) {
                        titleText = campaign.getContentList().get(0).getName();
                    }
                }
            } else if (campaign.isWebOffer()) {
                titleText = campaign.getName();
            } else if (campaign.getFirstContent() != null) {
                titleText = campaign.getFirstContent().getName();
            }
        }
        return titleText;
    }



    /**
     * @param campaign Current campaign
     * @param isExhaust is campaign exhaust
     * @param isDataRemaining campaign is data or time based
     * @param isDataAlert data alert flag
     * @param roundedData rounded mobile data
     * @param percentage data or time percentage
     * @param timeBasedCampaignCount time based campaign count
     * @return Build notification message
     */
    private String getNotificationMessage(CatalogData.Campaign campaign, boolean isExhaust, boolean isDataRemaining, boolean isDataAlert,
                                          String roundedData, int percentage, int timeBasedCampaignCount) {

        String msgText;
        Logger.info(TAG, "getNotificationMessage::Data remaining = " + roundedData);
        if (isDataRemaining) {
            if (isDataAlert) {
                if (isExhaust) {
                    if (campaign.isSpecial()) {

                        boolean show = true;
                        msgText = "";
                        CatalogData.Campaign datapassCampaign;
                        // For the brand checked here, the message depends on how many
                        // sub-campaigns the current datapass has, and the generic message below is
                        // skipped.
                        if (BrandConfig.getBrand() == BrandConfig.Brand.VODACOM_DATAPASS
                                && (datapassCampaign = catalogManager.getCurrentDataPass()) != null) {
                            show = false;
                            if (datapassCampaign.getSubCampaigns().size() > 1) {
                                msgText = AppUtils.getStringResource(R.string.data_pass_exhaust_message);
                            } else if (datapassCampaign.getSubCampaigns().size() ==
                                    1 && campaign.getId() == datapassCampaign.getSubCampaigns().get(0).getId()) {
                                msgText = AppUtils.getStringResource(R.string.datapass_complete_toast_message);
                            } else {
                                // An id of 0 leaves the message empty, so showNotification returns
                                // without displaying anything.
                                if (campaign.getId() != 0) {
                                    msgText = AppUtils.getStringResource(R.string.data_pass_exhaust_message);
                                } else {
                                    Logger.info(TAG, "This shouldn't happen. campaign id => " + campaign.getId());
                                }
                            }
                        }
                        if (show) {
                            msgText = String.format(AppUtils.getStringResource(R.string.data_pass_exhaust_message), AppUtils.getStringResource
                                    (R.string.app_name));
                        }

                    } else {
                        // This assumes the campaign has at least one content entry, because the
                        // first one is read directly.
                        msgText = String.format(AppUtils.getStringResource(R.string.single_app_data_pass_exhaust_message), campaign.getContentList().get(0).getName(),
                                AppUtils.getStringResource(R.string.app_name));
                    }
                } else {
                    if (campaign.isSpecial()) {
                        msgText = String.format(AppUtils.getStringResource(R.string.data_pass_threshold_message), roundedData);
                    } else {
                        msgText = String.format(AppUtils.getStringResource(R.string.single_app_data_pass_threshold_message),
                                roundedData, campaign.getContentList().get(0).getName());
                    }
                }
            } else {
                if (isExhaust) {
                    //Sponsored Data for App Name exhausted
                    msgText = String.format(AppUtils.getStringResource(R.string.sponsored_app_data_exhaust_message),
                            campaign.isWebOffer() ? campaign.getName() : campaign.getFirstContent().getName(), AppUtils.getStringResource(R.string.app_name));
                } else {
                    msgText = String.format(AppUtils.getStringResource(R.string.sponsored_app_data_threshold_message),
                            roundedData, campaign.isWebOffer() ? campaign.getName() : campaign.getFirstContent().getName());
                }
            }
        } else {

            // The count is the number of time campaigns merged into this one notification.
            msgText =
                    String.format(AppUtils.getStringResource(R.string.expiry_offer_notification_message_text), timeBasedCampaignCount,
                            AppUtils.getStringResource(R.string.app_name));
        }
        return msgText;
    }


    /**
     * Displays notification with details specified in parameters
     * @param offer campaign object
     * @param percentage percent of usage for time/data
     * @param title Title of the notification
     * @param message Main notification body
     */
    public void displayNotification(CatalogData.Campaign offer, int percentage, String title, String message) {

        notificationDisplay.showNotification(offer, percentage, title, message, NotificationHelper.NotificationStyle.HEADS_UP_NOTIFICATION);
    }

    /**
     * Generates all the notifications for data pass reward campaign
     * Handling for data percentage used, data exhausted notification generation
     * @param bundleCampaign bundle percentage consumed
     * @param percent percent consumed as per catalog update
     */
    @Override
    public void onProgressChanged(CatalogData.Campaign bundleCampaign, int percent) {

        List<Integer> percentageList = AppUtils.getNotificationPercentages(configController, true);

        // Only exhaustion is handled here, and only when 100 is one of the configured data
        // thresholds.
        if (percent >= 100  && percentageList.contains(100) && sdkManager.isEligibleForSponsorship()) {
            if (preferenceManager.getBooleanValue(PreferenceHelper.PrefKey.IS_SPONSORED_DATAPASS_REWARD_ACTIVE, true) && bundleCampaign.isSpecial() && bundleCampaign.getContentList().get(0)
                    .getId() == CatalogManager.DATA_PASS_CONTENT_ID) {
                // A limit that differs from the tracked total is taken to belong to another pass
                // and is ignored.
                if (bundleCampaign.getUsageLimit() == dataPassTotal) {
                    Logger.info(TAG, "onDataConsumed :: " +
                            "campaign.getUsage() :: " + bundleCampaign.getUsageLimit()
                            + " mDataPassTotal :: " + dataPassTotal);

                    // Duplicates are matched on the exact percent received, so 100 and 101 count
                    // as separate entries.
                    if (notifiedDataPercents.add(percent)) {
                        notifyCampaign(bundleCampaign, true, true);
                    }
                }

            } else if (!bundleCampaign.isSpecial()) {
                // Regular campaigns share the persisted data percents, so an exhaust notice is
                // sent once even across sessions.
                if (shouldSendDataPercent(bundleCampaign.getId(), 100, true)) {
                    notifyCampaign(bundleCampaign, true, bundleCampaign.isPartial());
                }
            }
        }
    }

    /**
     * Show data exhausted notification for regular bundle campaign
     * @param bundleCampaign bundle campaign object
     * @param isExhaust data exhausted flag
     * @param isDataAlert notification genereted for time or data campaign
     */
    private void notifyCampaign(CatalogData.Campaign bundleCampaign, boolean isExhaust, boolean isDataAlert) {
        // Display data/time notification
        showNotification(bundleCampaign, isExhaust, isDataAlert, true, 100, 0);
    }
}
