/*
 * Groups search-box input into search analytics events. Callers pass each query change and each
 * campaign click into onSearchQueryChanged. That method keeps one pending payload in eventParams
 * and lets it grow while the user types forward. It sends the payload through the injected
 * MetricsTracker when the input shrinks and grows again, diverges, or is cleared. addCampaignIds
 * attaches result ids to the pending payload, and sendSearchEvent adds any collected clicked ids
 * before sending. All of this state lives in one lazily created shared instance.
 */
package com.meltario.freeway.android.analytics;

import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.freeway.android.CatalogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchEventTracker {

    private static SearchEventTracker instance;
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "SearchEventHandler");
    /**
     * Text of the most recently sent event; clearing a search whose query equals it, ignoring
     * case, sends nothing.
     */
    private String sentQuery = "";
    /**
     * Last accepted query of three or more characters, or empty or null when no search is pending;
     * each new input is compared against it.
     */
    private String previousQuery;
    /**
     * Set when the query shrinks, so the next equal-or-longer input sends the pending payload
     * instead of extending it.
     */
    private boolean shouldSendEvent = false;
    private CatalogManager campaignRepository = null;
    /**
     * Pending payload; its text key holds the query the next send reports, which can differ from
     * previousQuery.
     */
    private Map<String, Object> eventParams;
    /**
     * Product ids from clicks made since the last send that carried them.
     */
    private List<Integer> clickedCampaignIds;

    /**
     * Creates the instance on the first call; later calls return the same one.
     */
    public static SearchEventTracker getInstance() {
        if (instance == null) {
            instance = new SearchEventTracker();
        }
        return instance;
    }


    private SearchEventTracker() {
        campaignRepository = Injector.get(CatalogManager.class);
        eventParams = new HashMap<>();
        clickedCampaignIds = new ArrayList<>();
    }

    /**
     * An empty query takes the clear branch, which sends any pending search not already sent.
     */
    public void resetSearch() {
        onSearchQueryChanged("", 0);
    }

    /**
     * Replays the current query with the clicked id so the id gets recorded; an equal-length
     * replay sends only if shouldSendEvent is set.
     */
    public void onCampaignClicked(int productId) {
        if (!TextUtils.isEmpty(previousQuery)) {
            onSearchQueryChanged(previousQuery, productId);
        }
    }

    // Collects a growing search query and sends one search event once the query changes to a new search.
    public void onSearchQueryChanged(String searchQuery, int productId) {
        // Queries of one or two characters match neither branch and change nothing.
        if (!TextUtils.isEmpty(searchQuery) && searchQuery.length() > 2) {

            boolean sendSearchEvent = false;
            if (productId > 0) {
                Logger.info(TAG, "Adding Clicked Campaign Id :: " + productId);
                clickedCampaignIds.add(productId);
                Logger.info(TAG, "Total Clicked Campaign Ids :: " + clickedCampaignIds.toString());
            }

            if (TextUtils.isEmpty(previousQuery)) {
                previousQuery = searchQuery;
                Logger.info(TAG, "PreviousSearchQuery :: " + previousQuery);
                eventParams.put(MetricsTracker.EventField.text.toString(), searchQuery);
            } else if (previousQuery.length() <= searchQuery.length()) {

                Logger.info(TAG, "Inside Case PreviousSearchQuery.length() <= searchQuery.length() :: " + previousQuery + " , " + searchQuery + "    mShouldSendEvent :: " + shouldSendEvent);
                // The query is still being typed: keep extending it instead of sending
                if (!shouldSendEvent && searchQuery.contains(previousQuery) &&
                        (previousQuery.length() == searchQuery.length() || clickedCampaignIds.size() <= 0)) {
                    previousQuery = searchQuery;
                    eventParams.put(MetricsTracker.EventField.text.toString(), searchQuery);
                }else{
                    // Example: typing "shoes", then "sho" sets shouldSendEvent, then "shoe" lands
                    // here and sends the payload that still holds "shoes".
                    shouldSendEvent = false;
                    sendSearchEvent = true;
                }
            } else if (previousQuery.length() > searchQuery.length()) {

                Logger.info(TAG, "Inside Case PreviousSearchQuery.length() > searchQuery.length() :: " + previousQuery + " , " + searchQuery);
                // Characters were removed: the next longer query starts a new search
                previousQuery = searchQuery;
                shouldSendEvent = true;
            }
            if (sendSearchEvent) {
                // Records what is sent, then restarts the payload with the current query as its
                // text.
                sentQuery = (String) eventParams.get(MetricsTracker.EventField.text.toString());
                Logger.info(TAG, "calling upload event for  :: " + sentQuery + " , Current search query : " + searchQuery);

                sendSearchEvent(eventParams);
                eventParams.clear();
                eventParams.put(MetricsTracker.EventField.text.toString(), searchQuery);
                previousQuery = searchQuery;
            }
        } else if(TextUtils.isEmpty(searchQuery) && !TextUtils.isEmpty(previousQuery)){
            // Search cleared: send the pending query unless it was already sent
            if(!previousQuery.equalsIgnoreCase(sentQuery)){

                sendSearchEvent(eventParams);
                eventParams.clear();
                previousQuery = searchQuery;
                sentQuery = "";
            }else{

                // Already sent, so the payload is discarded and the state reset without another
                // event.
                eventParams.clear();
                previousQuery = searchQuery;
                sentQuery = "";
            }
        }
    }

    public void addCampaignIds(String searchQuery) {
        // Acts only when searchQuery equals the pending text key.
        if (eventParams != null && !TextUtils.isEmpty(searchQuery) && searchQuery.equals(eventParams.get(MetricsTracker.EventField.text.toString()))) {
            String campaignIds = joinIds(campaignRepository.getRewardIds());
            Logger.info(TAG,"Comma Seprated searched CampaignIds for searchquery = " +  searchQuery + " :: " + campaignIds.toString());
            // An empty join removes any ids set by an earlier call for this query.
            if (!TextUtils.isEmpty(campaignIds)) {
                eventParams.put(MetricsTracker.EventField.campaignIds.toString(), campaignIds);
            } else {
                eventParams.remove(MetricsTracker.EventField.campaignIds.toString());
            }
        }
    }

    public void sendSearchEvent(Map<String, Object> eventParams1) {
        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        // Clicked ids are attached and cleared only when the payload carries campaign ids;
        // otherwise they stay for a later send. The given map is modified in place.
        if (clickedCampaignIds != null && clickedCampaignIds.size() > 0 && !TextUtils.isEmpty((String)eventParams1.get(MetricsTracker.EventField.campaignIds.toString()))) {
            eventParams1.put(MetricsTracker.EventField.campaignClicked.toString(), joinIds(clickedCampaignIds));
            clickedCampaignIds.clear();
        }
        Logger.info(TAG,"Sending Search Event with Parameters :: " + eventParams1.toString());
        tracker.trackEvent(MetricsTracker.EventType.SEARCH, eventParams1, EventTarget.All);
    }

    public String joinIds(List<Integer> idList) {
        StringBuilder productIds = new StringBuilder();
        if(idList != null && idList.size() > 0) {
            for (Integer id : idList) {
                productIds.append(id);
                productIds.append(",");
            }
        }
        // Each id is followed by a comma and the last comma is dropped, so [12, 7] builds "12,7,"
        // and returns "12,7"; a null or empty list returns an empty string.
        return productIds.length()>1 ? productIds.deleteCharAt(productIds.length()-1).toString() : "";
    }
}
