/*
 * Keeps a list of campaigns whose conversion has not yet been reported, and reports them to their
 * conversion URLs one at a time. setCompletedRewards adds campaigns and calls retryAll. retryAll
 * clears each entry's retried mark and calls tryNextCampaign, which takes the first unretried
 * entry off the list and sends it. Request callbacks continue the chain: success goes through
 * removeFailedCampaign, failure through handleFailedCampaign, which marks the entry retried so a
 * pass visits each entry at most once. LIST_LOCK guards the list; MAP_LOCK guards the per-campaign
 * state used to skip campaigns with a request in flight. scheduleRetry runs a RunnableTask for
 * this tracker every five minutes.
 */
package com.meltario.freeway.android;

import android.content.Context;

import app.binding.Injector;
import app.context.AppContext;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.WebApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SponsorRewardCompletionTracker {

    protected static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "SponsorRewardCompletionTracker");

    /**
     * The singleton is built when the class loads, and its constructor reads PreferenceHelper from
     * Injector, so Injector must be ready before this class is first used.
     */
    private static SponsorRewardCompletionTracker INSTANCE = new SponsorRewardCompletionTracker();

    /**
     * Both locks are static but guard the fields of the single instance; LIST_LOCK covers
     * failedCampaigns and MAP_LOCK covers conversionStates.
     */
    private static final Object LIST_LOCK = new Object();
    private static final Object MAP_LOCK = new Object();

    /**
     * Entries are kept unique by campaign id through RetryEntry.equals and contains checks before
     * each add.
     */
    private List<RetryEntry> failedCampaigns;
    private ScheduledExecutorService retryExecutor;
    /**
     * Maps a campaign id to its state; a missing entry or IDLE lets a send go ahead, and
     * IN_PROGRESS makes the send count as failed.
     */
    private Map<Integer, ConversionState> conversionStates;
    private PreferenceHelper preferenceStore;
    private Future retryFuture;

    CompletionListener completionListener;

    private SponsorRewardCompletionTracker () {
        conversionStates = new HashMap<>();
        preferenceStore = Injector.get(PreferenceHelper.class);
        failedCampaigns = new ArrayList<>();
    }

    public static SponsorRewardCompletionTracker getInstance() {
        return INSTANCE;
    }

    static class RetryEntry {
        private final CatalogData.Campaign campaign;
        private final boolean isSponsored;
        /**
         * Set after a failed attempt in the current pass and cleared for all entries by retryAll;
         * tryNextCampaign skips entries that have it set.
         */
        private boolean isRetried;

        private RetryEntry(CatalogData.Campaign campaign, boolean isSponsored) {
            this.campaign = campaign;
            this.isSponsored = isSponsored;
        }

        public void setRetried(boolean retried) {
            isRetried = retried;
        }

        public boolean isRetried() {
            return isRetried;
        }

        @Override
        public boolean equals(Object rhs) {
            if (rhs == null || !(rhs instanceof RetryEntry)) {
                return false;
            }
            final RetryEntry that = (RetryEntry) rhs;
            // Equality uses only the campaign id, so entries for the same campaign match whatever
            // their isSponsored flag. An entry whose campaign is null equals no entry, not even
            // itself.
            return campaign != null && that.campaign != null && campaign.getId() == that.campaign.getId();
        }
    }

    /**
     * Retries to report conversion for all failed {@link RetryEntry}
     * */
    public void retryAll() {
        // Any exception in the pass is logged and swallowed, so a caller such as
        // setCompletedRewards never sees it.
        try {
            synchronized (LIST_LOCK) {
                Logger.info(TAG, "retryAll:: mSponsoredCompletionFailureList Size: " + (failedCampaigns != null ? failedCampaigns.size() : null));
                if (failedCampaigns == null || failedCampaigns.isEmpty()) {
                   return;
                }
                for (RetryEntry entry : failedCampaigns) {
                    entry.setRetried(false);
                }
                // Runs while holding LIST_LOCK; Java monitors are reentrant, so the nested
                // synchronized blocks in the chain do not deadlock on the same thread.
                tryNextCampaign(true);
            }
        } catch (Exception e) {
            Logger.error(TAG, "retryAll:: " + e.toString());
        }
    }

    /**
     * Schedule retry timer.
     * */
    public void startRetrying() {
        // Passing false makes the first run wait one full five-minute interval.
        scheduleRetry(false);
    }

    /**
     * Stops the Retry scheduler
     * */
    public void stopScheduler() {
        // Cancels with interrupt and shuts the executor down, then drops both references so
        // scheduleRetry builds a fresh executor.
        if (retryFuture != null) {
            retryFuture.cancel(true);
        }

        if (retryExecutor != null) {
            retryExecutor.shutdownNow();
        }

        retryFuture = null;
        retryExecutor = null;
    }

    /**
     * Resets the failed conversion trackers
     * */
    public void reset() {
        stopScheduler();
        clearFailedCampaigns();
    }

    /**
     * Acts only during a retry pass: it removes the reported entry and moves on to the next one.
     * Outside a pass, the list is left as it is.
     */
    void removeFailedCampaign(RetryEntry entry, boolean isFromRetry) {
        synchronized (LIST_LOCK) {
            if (isFromRetry) {
                if (failedCampaigns.contains(entry)) {
                    failedCampaigns.remove(entry);
                }
                tryNextCampaign(isFromRetry);
            }
        }
    }

    /**
     * Maintains the list of campaign for failed conversion
     * @param list list of failed campaigns which needs to be retried
     * @param shouldReplaceList whether to retain the current list or replace with new one, partial or full
     * */
    public void setCompletedRewards(List<CatalogData.Campaign> list, boolean shouldReplaceList) {
        Logger.info(TAG, "setCompletedSponsoredRewards:: sendPartialRequestList: " + list + ", size: " +
                (list == null ? "null" : list.size()) + ", shouldReplaceList: " + shouldReplaceList);
        // The list is cleared before the null check, so passing null or an empty list with true
        // still empties it.
        if (shouldReplaceList) {
            clearFailedCampaigns();
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (LIST_LOCK) {
            for (CatalogData.Campaign campaign : list) {
                RetryEntry entry = new RetryEntry(campaign, true);
                // A campaign already on the list is not added twice; the existing entry stays.
                if (!failedCampaigns.contains(entry)) {
                    Logger.info(TAG, "setCompletedSponsoredRewards:: Adding Campaign campaign. ID: " + campaign.getId());
                    failedCampaigns.add(entry);
                }
            }
        }
        // Reached only for a non-empty input, and it starts a pass over the whole list, not just
        // the new campaigns.
        retryAll();
    }

    private void tryNextCampaign(boolean isFromRetry) {
        Logger.info(TAG, "tryNext => isFromRetry: " + isFromRetry);
        // Calls outside a retry pass do nothing, so only a retry pass moves through the list.
        if (!isFromRetry) {
            return;
        }

        RetryEntry entry = null;
        synchronized (LIST_LOCK) {
           // Takes the first unretried entry off the list. entry is reset to null after each
           // retried one, so a list with every entry retried ends the chain. For example, with [A
           // retried, B, C], B is removed and sent.
           for (Iterator<RetryEntry> it = failedCampaigns.iterator(); it.hasNext(); ) {
              entry = it.next();
              Logger.info(TAG, "tryNext => Campaign: " + entry.campaign.getId() + ", isRetried: " + entry.isRetried());
              if (!entry.isRetried()) {
                  it.remove();
                  break;
              }
              entry = null;
            }
            if (entry != null) {
                sendConversionUrl(entry, isFromRetry);
            }
        }
    }

    private void sendConversionUrl(RetryEntry mFailedSponsoredCampaign, boolean isFromRetry) {
        if (mFailedSponsoredCampaign == null) {
            return;
        }
        // When offline, the entry goes back on the list with its retried mark unchanged, and the
        // chain stops until the next retryAll.
        if (!ConnectivityUtil.isConnected()) {
            synchronized (LIST_LOCK) {
                if (!failedCampaigns.contains(mFailedSponsoredCampaign)) {
                    failedCampaigns.add(mFailedSponsoredCampaign);
                }
            }
            return;
        }
        synchronized (LIST_LOCK) {
            // Removes the entry again in case another path has put it back since tryNextCampaign
            // took it off.
            if (failedCampaigns.contains(mFailedSponsoredCampaign)) {
                Logger.info(TAG, "sendConversionUrlToServer:: Failure list contains: " + mFailedSponsoredCampaign + ", Removing it. isFromRetry: "
                        + isFromRetry);
                failedCampaigns.remove(mFailedSponsoredCampaign);
            }
        }

        final CatalogData.Campaign campaign = mFailedSponsoredCampaign.campaign;

        if (campaign == null) {
            return;
        }
        final String packageName = campaign.getFirstContent().getPackageName();
        String conversionUrl = campaign.getConversionUrl();

        campaign.getFirstContent().getUrl();

        ConversionState state = getConversionState(campaign);
        // A campaign with a request already in flight is treated as failed during a pass, so it is
        // marked retried and the chain moves on instead of sending a duplicate.
        if (state != null && state != ConversionState.IDLE) {
            if (isFromRetry) {
                handleFailedCampaign(mFailedSponsoredCampaign, isFromRetry);
            }
            return;
        }
        // Marked before the request is made; every callback and the interrupt path call
        // removeInProgress, which deletes the map entry rather than setting IDLE.
        setConversionState(campaign, ConversionState.IN_PROGRESS);
        Logger.info(TAG, "packageName: " + packageName + ", conversionUrl " + conversionUrl +
                " , isSponsoredReward: "+ mFailedSponsoredCampaign.isSponsored  + ", campaign: " + campaign.getId());
        Context context = AppContext.getContext();

        boolean isAppAuthentic = AbuseTracker.getInstance(context).verifyAppAuthentic(campaign.getFirstContent(), campaign.getType(), false);
        // Each added parameter starts with '&', so the conversion URL is expected to already
        // contain a query part; isUnsignedApp is the negation of the authenticity check.
        conversionUrl += "&clientAnchorTime=" + preferenceStore.getString(PreferenceHelper.PrefKey.CLIENT_ANCHOR_TIME) +
                "&serverAnchorTime=" + preferenceStore.getString(PreferenceHelper.PrefKey.SERVER_ANCHOR_TIME) + "&clientCurrentTime=" + System.currentTimeMillis() +
                "&isUnsignedApp=" + !isAppAuthentic ;
        try {
            DialogHelper helper = BaseFreewayApplication2.currentActivity == null ? null : BaseFreewayApplication2.currentActivity.dialogManager;
            // No completion handler is passed; results come back only through the overridden
            // methods below.
            ApiRequestCallback<JSONObject> requestCallback =  new ApiRequestCallback<JSONObject>( null, helper, BaseFreewayApplication2.currentActivity, true) {

                @Override
                protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> result) {
                    Logger.info(TAG, "sendConversionUrlToServer:: onFailure, statusCode: " + statusCode + ", packageName: " + packageName);
                    removeInProgress(campaign);
                    // Puts the entry back and, during a pass, marks it retried and moves to the
                    // next entry.
                    handleFailedCampaign(mFailedSponsoredCampaign, isFromRetry);
                    return true;
                }

                @Override
                protected boolean onError(int statusCode, Exception exception) {
                    Logger.info(TAG, "sendConversionUrlToServer:: onError, statusCode: " + statusCode + ", packageName: " + packageName);
                    removeInProgress(campaign);
                    handleFailedCampaign(mFailedSponsoredCampaign, isFromRetry);
                    return true;
                }

                @Override
                protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
                    super.onSuccess(statusCode, result);
                    Logger.info(TAG, "sendConversionUrlToServer:: onSuccess, statusCode: " + statusCode + ", packageName: " + packageName);
                    reportApiErrorDefault(result, statusCode, null);
                    removeInProgress(campaign);
                    // The entry counts as reported before the body is checked, so a reply without
                    // data ends retries for the campaign but does not mark success or notify the
                    // listener.
                    removeFailedCampaign(mFailedSponsoredCampaign, isFromRetry);

                    if (result == null || result.data == null) {
                        return;
                    }
                    JSONObject jsonObject = result.data;

                    try {
                        // The campaign is marked successful before the listener is notified; an
                        // exception in either step is only logged.
                        campaign.setIsConversionSuccess(true);
                        if (completionListener != null) {
                            completionListener.onCampaignCompleted(campaign);
                        }

                    } catch (Exception e) {
                        Logger.error(TAG, "sendConversionUrlToServer:: onSuccess, " + jsonObject);
                    }
                }
            };
            WebApiClient.fetchUrl(requestCallback, conversionUrl,
                    new WebApiClient.RequestConfig(preferenceStore, false, false), true);
        } catch (InterruptedException e) {
            // The in-flight state is cleared and the entry put back, but the chain does not
            // continue, so the rest of the pass waits for the next retryAll.
            e.printStackTrace();
            removeInProgress(campaign);
            synchronized (LIST_LOCK) {
                if (!failedCampaigns.contains(mFailedSponsoredCampaign)) {
                    failedCampaigns.add(mFailedSponsoredCampaign);
                }
            }
        }
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void clearFailedCampaigns() {
        synchronized (LIST_LOCK) {
            if (failedCampaigns != null) {
                failedCampaigns.clear();
            }
        }
    }

    void removeInProgress(CatalogData.Campaign campaign) {
        if (campaign == null) {
            return;
        }
        synchronized (MAP_LOCK) {
            conversionStates.remove(campaign.getId());
        }
    }

    public void scheduleRetry(boolean isWifiConnectedImmediately) {
        stopScheduler(); //stop current running process immediately
        // stopScheduler has just set retryExecutor to null, so this condition always holds and a
        // new single-thread executor is created.
        if (retryExecutor == null || retryExecutor.isShutdown() || retryExecutor.isTerminated()) {
            retryExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        long initialDelay = 0;
        if (!isWifiConnectedImmediately) {
            // 5 * 60 * 1000 = 300000 ms, the same value as the repeat period below, so a false
            // argument delays the first run by one full interval.
            initialDelay = 5 * 60 * 1000; // otherwise wait one interval; the interval is 5 min.
        }
        retryFuture = retryExecutor.scheduleAtFixedRate(new RunnableTask(this), initialDelay, 5 * 60 * 1000L, TimeUnit.MILLISECONDS);
    }

    public void handleFailedCampaign(RetryEntry mFailedSponsoredCampaign, boolean isFromRetry) {
        if (mFailedSponsoredCampaign == null) {
            return;
        }
        if (isFromRetry) {
            // Marking before putting the entry back stops tryNextCampaign from picking it again in
            // this pass; for example, if the only entry fails, it is marked, put back, no entry
            // qualifies, and the chain ends.
            mFailedSponsoredCampaign.setRetried(true);
        }
        synchronized (LIST_LOCK) {
            if (!failedCampaigns.contains(mFailedSponsoredCampaign)) {
                Logger.info(TAG, "handledFailedCampaigns:: Failure list contains CamapignId: " + (mFailedSponsoredCampaign != null ? mFailedSponsoredCampaign.campaign.getId() : null) + ", Removing it. isFromRetry: " + isFromRetry);
                failedCampaigns.add(mFailedSponsoredCampaign);
            }
            if (isFromRetry) {
                tryNextCampaign(isFromRetry);
            }
        }
    }

    private void setConversionState(CatalogData.Campaign campaign, ConversionState state) {
        if (campaign == null) {
            return;
        }
        synchronized (MAP_LOCK) {
            conversionStates.put(campaign.getId(), state);
        }
    }

    private ConversionState getConversionState(CatalogData.Campaign campaign) {
        if (campaign == null) {
            return null;
        }
        synchronized (MAP_LOCK) {
            return conversionStates.get(campaign.getId());
        }
    }

    enum ConversionState {
        IDLE, IN_PROGRESS
    }

    /**
     * Called only after a successful conversion whose reply carried data.
     */
    public interface CompletionListener {
        void onCampaignCompleted(CatalogData.Campaign foId);
    }
}
