package com.meltario.freeway.android;

import android.app.Notification;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.ResourceIds;

import com.meltario.freeway.android.endpoints.CatalogData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Detects operator reward ids and external sponsored offer ids not seen before by comparing the
 * catalog's current lists with comma-separated copies kept in preferences, and posts a heads-up
 * notification for new offers. Two separate tracks follow the same pattern:
 * isExternalRewardAvailable checks getOperatorIds against EXTERNAL_REWARD_IDS, and
 * showExternalRewardNotification checks getExcludedIds against EXTERNAL_SPONSORED_OFFER_IDS. When
 * a track finds something new, it overwrites the stored copy with the full current list, so the
 * same ids are not reported again. The catalog and preferences come from the Injector at
 * construction, and the notifier is fetched only when first needed.
 */
public class ExternalRewardsHandler {
    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "ExternalRewardsInfoHandler");
    /**
     * Holds the reward ids that storeNewRewardIds found to be new. Each call appends to it and
     * nothing in this class clears it, so it can still hold ids from earlier checks.
     */
    private List<Integer> newOfferIds = new ArrayList();
    private NotificationHelper notifier;
    protected CatalogManager offers = Injector.get(CatalogManager.class);
    protected PreferenceHelper preferences = Injector.get(PreferenceHelper.class);

    // Collects ids that were not stored before; returns true if any were added.
    private boolean storeNewRewardIds(List<Integer> paramList)
    {
        boolean bool = false;
        // Null or empty input returns false without reading preferences.
        if ((paramList != null) && (paramList.size() > 0))
        {
            List<String> localList = getStoredRewardIds();
            // Example: with "3,5," stored, input [3, 7] appends 7 and returns true, while input
            // [3, 5] appends nothing and returns false.
            if ((localList != null) && (localList.size() > 0))
            {
                Iterator localIterator = paramList.iterator();
                while (localIterator.hasNext())
                {
                    int j = ((Integer)localIterator.next()).intValue();
                    if (localList.contains(String.valueOf(j)))
                        continue;
                    this.newOfferIds.add(Integer.valueOf(j));
                    bool = true;
                }
            }
            else
            {
                // With nothing stored yet, every input id counts as new, so a non-empty list
                // always reports true on the first run.
                Iterator localIterator = paramList.iterator();
                while (localIterator.hasNext())
                {
                    int m = ((Integer)localIterator.next()).intValue();
                    this.newOfferIds.add(Integer.valueOf(m));
                }
                bool = true;
            }
        }
        return bool;
    }

    private List<String> getStoredRewardIds()
    {
        List localList = null;
        String str = this.preferences.getStringValue(PreferenceHelper.PrefKey.EXTERNAL_REWARD_IDS, true);
        // The stored string ends with the comma written after the last id, so that character is
        // cut before splitting: "3,5," becomes ["3", "5"]. Arrays.asList gives a fixed-size list
        // backed by the array.
        if (!TextUtils.isEmpty(str))
            localList = Arrays.asList(str.substring(0, -1 + str.length()).split(","));
        return localList;
    }

    private List<Integer> findNewOfferIds()
    {
        // The full excluded-id list is saved, not just the new part, so later calls compare
        // against everything currently present, and ids no longer listed are forgotten.
        List<Integer> localList = this.offers.getExcludedIds();
        List<Integer> localList2 = filterNewOffers(localList);
        if ((localList2 != null) && (!localList2.isEmpty()))
        {
            Logger.info(logTag, "new External Sponsored Offer is available");
            // The ids are saved here, before any notification is built, so they count as seen even
            // if nothing is posted later.
            saveOfferIds(localList);
        }
        else
        {
            Logger.info(logTag, "new External Sponsored Offer is not available");
        }
        return localList2;
    }

    public List<Integer> getNewOfferIds()
    {
        return this.newOfferIds;
    }

    public boolean isExternalRewardAvailable()
    {
        List<Integer> localList = this.offers.getOperatorIds();
        boolean bool;
        // If any operator id is new, the whole current list replaces the stored one; the ids that
        // were added stay readable through getNewOfferIds.
        if (storeNewRewardIds(localList))
        {
            bool = true;
            Logger.info(logTag, " IsExternalRewardAvailable " + bool);
            saveRewardIds(localList);
        }
        else
        {
            bool = false;
        }
        return bool;
    }

    public void showExternalRewardNotification()
    {
        List<Integer> localList = findNewOfferIds();
        if ((localList != null) && (!localList.isEmpty()))
        {
            if (this.notifier == null)
                this.notifier = Injector.get(NotificationHelper.class);
            String offerName = null;
            // Only a single new offer whose campaign has a non-empty name gets the personalised
            // texts. Several ids, an unknown campaign or an empty name fall back to the generic
            // strings.
            if ((localList != null) && (localList.size() == 1))
            {
                CatalogData.Campaign localCampaign = this.offers.getCampaignById(((Integer)localList.get(0)).intValue());
                if ((localCampaign != null) && (!TextUtils.isEmpty(localCampaign.getName())))
                    offerName = localCampaign.getName();
            }
            String title;
            String message;
            if (TextUtils.isEmpty(offerName))
            {
                title = AppUtils.getStringResource(ResourceIds.generic_new_external_claimed_spon_offer_available_notification_title);
                message = AppUtils.getStringResource(ResourceIds.generic_new_external_claimed_spon_offer_available_notification_message);
            }
            else
            {
                // The single-offer resource strings are format patterns that take the campaign
                // name as their argument.
                title = String.format(AppUtils.getStringResource(ResourceIds.single_new_external_claimed_spon_offer_available_notification_title), offerName);
                message = String.format(AppUtils.getStringResource(ResourceIds.single_new_external_claimed_spon_offer_available_notification_message), offerName);
            }
            // Without an application context, nothing is posted.
            if (AppContext.getContext() != null)
            {
                Notification localNotification = this.notifier.buildNotification(AppContext.getContext(), title, message, AppUtils.getAppIconRes(), NotificationHelper.NotificationStyle.HEADS_UP_NOTIFICATION);
                // Every call of this method posts under the same fixed id.
                this.notifier.postNotification(localNotification, 864213);
            }
        }
    }

    private void saveRewardIds(List<Integer> paramList)
    {
        // Each id is written followed by a comma, so [3, 5] becomes "3,5,", and the getters strip
        // that last comma. An empty list stores an empty string, which reads back as null.
        StringBuilder localStringBuilder = new StringBuilder();
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext())
        {
            int i = ((Integer)localIterator.next()).intValue();
            localStringBuilder.append(i);
            localStringBuilder.append(",");
        }
        this.preferences.storeString(PreferenceHelper.PrefKey.EXTERNAL_REWARD_IDS, localStringBuilder.toString(), true);
    }

    private void saveOfferIds(List<Integer> paramList)
    {
        // Uses the same format as saveRewardIds, but under the sponsored-offer key that
        // getStoredOfferIds reads.
        StringBuilder localStringBuilder = new StringBuilder();
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext())
        {
            int i = ((Integer)localIterator.next()).intValue();
            localStringBuilder.append(i);
            localStringBuilder.append(",");
        }
        this.preferences.storeString(PreferenceHelper.PrefKey.EXTERNAL_SPONSORED_OFFER_IDS, localStringBuilder.toString(), true);
    }

    private List<String> getStoredOfferIds()
    {
        List localList = null;
        String str = this.preferences.getStringValue(PreferenceHelper.PrefKey.EXTERNAL_SPONSORED_OFFER_IDS, true);
        if (!TextUtils.isEmpty(str))
            localList = Arrays.asList(str.substring(0, -1 + str.length()).split(","));
        return localList;
    }

    // Returns the ids not stored before, or null if there are none.
    private List<Integer> filterNewOffers(List<Integer> paramList)
    {
        // This stays null unless at least one id is new, so callers treat null, not an empty list,
        // as nothing new.
        List<Integer> localArrayList = null;
        if ((paramList != null) && (paramList.size() > 0))
        {
            List<String> localList = getStoredOfferIds();
            if ((localList != null) && (localList.size() > 0))
            {
                Iterator localIterator1 = paramList.iterator();
                while (localIterator1.hasNext())
                {
                    int i = ((Integer)localIterator1.next()).intValue();
                    // Ids are compared in string form, because the stored ids are the split pieces
                    // of the saved string.
                    if (localList.contains(String.valueOf(i)))
                        continue;
                    if (localArrayList == null)
                        localArrayList = new ArrayList<>();
                    localArrayList.add(Integer.valueOf(i));
                }
            }
            else
            {
                Iterator localIterator2 = paramList.iterator();
                while (localIterator2.hasNext())
                {
                    int k = ((Integer)localIterator2.next()).intValue();
                    if (localArrayList == null)
                        localArrayList = new ArrayList<>();
                    localArrayList.add(Integer.valueOf(k));
                }
            }
        }
        Logger.info(logTag, " newExternalSponsoredOfferList  " + (localArrayList != null ? Integer.valueOf(localArrayList.size()) : null));
        return localArrayList;
    }
}
