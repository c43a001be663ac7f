/*
 * Keeps a process-wide list of completed campaigns whose completion report still has to reach the
 * server, and retries them one at a time. Campaigns enter through onCampaignsCompleted, and
 * retryAll clears their retried flags. tryNext takes the first unretried entry out of the list and
 * hands it to callCompletionApi, which posts the claim id with the stored auth token;
 * removeFailedCampaign and addFailedCampaign continue the chain afterwards. The list is guarded by
 * listLock and the per-campaign request states by stateLock, while a single-thread scheduler runs
 * RefreshTask every five minutes.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.vpn.cache.ExhaustedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferCompletionTracker {
    /**
     * Per-campaign request state; a campaign with no entry is treated like IDLE by
     * callCompletionApi.
     */
    enum CompletionState {
        IDLE,
        IN_PROGRESS,
    }

    protected static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "OfferCompletionTracker");
    /**
     * Created eagerly when the class is first initialized, so the constructor's Injector lookups
     * happen at that moment.
     */
    private static OfferCompletionTracker INSTANCE = new OfferCompletionTracker();
    /**
     * Guards failedCampaigns; Java monitors are reentrant, so callCompletionApi can lock it again
     * while tryNext already holds it.
     */
    private static final Object listLock = new Object();
    /**
     * Guards completionStates, and is taken inside listLock when callCompletionApi runs from
     * tryNext.
     */
    private static final Object stateLock = new Object();
    private ScheduledExecutorService scheduler;
    /**
     * Handle of the periodic RefreshTask, kept so that stopScheduler can cancel it.
     */
    private Future retryTask;
    private List<FailedCampaign> failedCampaigns;
    private Map<Integer, CompletionState> completionStates;
    private PreferenceHelper preferenceStore;
    private MetricsTracker analyticsTracker;

    public static OfferCompletionTracker getInstance() {
        return INSTANCE;
    }

    private OfferCompletionTracker() {
        failedCampaigns = new ArrayList<>();
        completionStates = new HashMap<>();
        preferenceStore = Injector.get(PreferenceHelper.class);
        analyticsTracker = Injector.get(MetricsTracker.class);
    }

    /**
     * Clears every entry's retried flag so each one gets another attempt in this pass, then starts
     * the chain; exceptions are logged rather than thrown.
     */
    public void retryAll() {
        try {
            synchronized (listLock) {
                Logger.info(TAG, "retryAll:: mSponsoredOfferCompletionFailureList Size: " + ((failedCampaigns != null) ? failedCampaigns.size() : null));
                if (failedCampaigns != null && !failedCampaigns.isEmpty()) {
                    for (FailedCampaign failedCampaign : failedCampaigns) {
                        failedCampaign.setRetried(false);
                    }
                    tryNext(true);
                }
            }
        } catch (final Exception ex) {
            Logger.error(TAG, "retryAll:: " + ex.toString());
        }
    }

    public void startRetries() {
        scheduleRetries(false);
    }

    /**
     * cancel(true) interrupts a run in progress and shutdownNow stops the executor; both fields
     * are nulled so that the next scheduleRetries builds a fresh executor.
     */
    public void stopScheduler() {
        if (retryTask != null) {
            retryTask.cancel(true);
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
        }

        retryTask = null;
        scheduler = null;
    }

    public void reset() {
        stopScheduler();
        clearFailedList();
    }

    /**
     * Equality is by campaign id, so contains and remove treat two wrappers of the same id as one;
     * a wrapper with a null campaign equals nothing, not even itself.
     */
    static class FailedCampaign {
        private final CatalogData.Campaign campaign;
        private final boolean sponsored;
        /**
         * Set once the entry has been attempted in the current retry pass; tryNext skips entries
         * where it is true.
         */
        private boolean retried;

        @Override
        public boolean equals(final Object obj) {
            if (obj != null && obj instanceof FailedCampaign) {
                FailedCampaign temp = (FailedCampaign) obj;
                return campaign != null && temp.campaign != null && campaign.getId() == temp.campaign.getId();
            }
            return false;
        }

        private FailedCampaign(final CatalogData.Campaign campaign, final boolean sponsored) {
            this.campaign = campaign;
            this.sponsored = sponsored;
        }

        public void setRetried(final boolean retried) {
            this.retried = retried;
        }

        public boolean getRetried() {
            return retried;
        }
    }

    /**
     * Acts only on retry-driven calls: it drops the entry by id and moves on to the next unretried
     * campaign.
     */
    void removeFailedCampaign(final FailedCampaign failedCampaigns, final boolean isFromRetry) {
        synchronized (listLock) {
            if (isFromRetry) {
                if (this.failedCampaigns.contains(failedCampaigns)) {
                    this.failedCampaigns.remove(failedCampaigns);
                }
                tryNext(isFromRetry);
            }
        }
    }

    /**
     * With shouldReplaceList the old list is emptied first; otherwise new campaigns are appended
     * unless one with the same id is already queued. Any non-empty input then triggers retryAll,
     * which also gives older entries another attempt.
     */
    public void onCampaignsCompleted(List<CatalogData.Campaign> completedCampaignsList,
                                     final boolean shouldReplaceList) {
        Logger.info(TAG, "completedCampaignsList: " + completedCampaignsList + ", size: " +
                ((completedCampaignsList == null) ? "null" : completedCampaignsList.size()) +
                ", shouldReplaceList: " + shouldReplaceList);
        if (shouldReplaceList) {
            clearFailedList();
        }
        if (completedCampaignsList != null && !completedCampaignsList.isEmpty()) {
            synchronized (listLock) {
                for (CatalogData.Campaign campaign : completedCampaignsList) {
                    FailedCampaign failedCampaign = new FailedCampaign(campaign, true);
                    if (!this.failedCampaigns.contains(failedCampaign)) {
                        Logger.info(TAG, "Adding campaign. ID: " + campaign.getId());
                        failedCampaigns.add(failedCampaign);
                    }
                }
            }
            retryAll();
        }
    }

    /**
     * Picks the first entry not yet retried, removes it and posts it while listLock is held.
     * Example: after retryAll the list is [A, B], so A is posted. If A fails on retry,
     * addFailedCampaign marks it retried and appends it, giving [B, A], so B goes next. Once both
     * are marked, no entry qualifies and the pass ends.
     */
    private void tryNext(final boolean isFromRetry) {
        Logger.info(TAG, "tryNext => isFromRetry: " + isFromRetry);
        if (isFromRetry) {
            FailedCampaign tempFailedCapmaign = null;
            synchronized (listLock) {
                for (final Iterator<FailedCampaign> it = failedCampaigns.iterator(); it.hasNext(); ) {
                    FailedCampaign failedCampaign = it.next();
                    Logger.info(TAG, "tryNext => Campaign: " + failedCampaign.campaign.getId() + ", isRetried: " + failedCampaign.getRetried());
                    // Find a campaign in list which hasn't been retried yet.
                    if (!failedCampaign.getRetried()) {
                        // Remove it from the current list and call the API.
                        it.remove();
                        tempFailedCapmaign = failedCampaign;
                        break;
                    }
                }
                if (tempFailedCapmaign != null) {
                    callCompletionApi(tempFailedCapmaign, isFromRetry);
                }
            }
        }
    }

    private void callCompletionApi(final FailedCampaign failedCampaign, final boolean isFromRetry) {
        if (failedCampaign == null) {
            return;
        }

        // When offline, the entry is put back without being marked retried and the chain stops
        // here, so nothing else is sent in this pass.
        if (!ConnectivityUtil.isConnected()) {
            synchronized (listLock) {
                if (!failedCampaigns.contains(failedCampaign)) {
                    failedCampaigns.add(failedCampaign);
                }
            }
            return;
        }

        // Keeps the entry out of the list while its request is in flight; when the call came from
        // tryNext, the iterator has already removed it.
        synchronized (listLock) {
            if (failedCampaigns.contains(failedCampaign)) {
                Logger.info(TAG, "callCampaignCompletionApi:: Failure list contains: " + failedCampaign + ", Removing it. isFromRetry: " + isFromRetry);
                failedCampaigns.remove(failedCampaign);
            }
        }

        CatalogData.Campaign campaign = failedCampaign.campaign;

        if (campaign == null) {
            return;
        }

        final CompletionState completionState = getState(campaign);
        // A missing or IDLE state lets the post go ahead; IN_PROGRESS means a request for this
        // campaign id is still open, and it blocks a duplicate.
        if (completionState == null || completionState == CompletionState.IDLE) {
            setState(campaign, CompletionState.IN_PROGRESS);

            JSONObject postParams = new JSONObject();
            // A JSONException is only printed, so the request still goes out with whichever fields
            // were added.
            try {
                postParams.put("token", preferenceStore.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true));
                postParams.put("claimId", campaign.getClaimId());
            } catch (final JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
            // Read before the post and handed to the callback along with the campaign, the entry
            // and isFromRetry.
            final long cachedServerTime = preferenceStore.getLongPlain(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME);
            try {
                WebApiClient.postCampaignCompletionCallback(
                        new CampaignRequestCallback(this,
                                null,
                                BaseFreewayApplication2.currentActivity == null ? null : BaseFreewayApplication2.currentActivity.dialogManager,
                                BaseFreewayApplication2.currentActivity,
                                true,
                                campaign,
                                failedCampaign,
                                isFromRetry,
                                cachedServerTime),
                        postParams,
                        new WebApiClient.RequestConfig(preferenceStore, false, false),
                        true);
            } catch (final InterruptedException iEx) {
                // An interrupted post clears the IN_PROGRESS mark, so the campaign can be sent
                // again, and requeues the entry.
                iEx.printStackTrace();
                clearState(campaign);
                synchronized (listLock) {
                    if (!failedCampaigns.contains(failedCampaign)) {
                        failedCampaigns.add(failedCampaign);
                    }
                }
            }
        } else if (isFromRetry) {
            addFailedCampaign(failedCampaign, isFromRetry);
        }
    }

    /**
     * Removing the entry returns the campaign to the implicit IDLE state.
     */
    void clearState(final CatalogData.Campaign campaign) {
        if (campaign == null) {
            return;
        }
        synchronized (stateLock) {
            completionStates.remove(campaign.getId());
        }
    }

    public void clearFailedList() {
        synchronized (listLock) {
            if (failedCampaigns != null) {
                failedCampaigns.clear();
            }
        }
    }

    /**
     * Because stopScheduler always nulls the scheduler, each call creates a new single-thread
     * executor. On screen launch the first RefreshTask runs at once; otherwise it runs after
     * 300000 ms (five minutes), and then every five minutes after that.
     */
    public void scheduleRetries(final boolean isScreenLaunch) {
        stopScheduler();

        if (scheduler == null || scheduler.isShutdown() || scheduler.isTerminated()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        final long delay = isScreenLaunch ? 0L : 300000L;
        retryTask = scheduler.scheduleAtFixedRate(new RefreshTask(this), delay, 300000L, TimeUnit.MILLISECONDS);
    }

    /**
     * On the retry path the entry is marked retried before it is re-added, so the current pass
     * will not pick it again, and the chain then moves on to the next entry.
     */
    public void addFailedCampaign(final FailedCampaign failedCampaign, final boolean isFromRetry) {
        if (failedCampaign == null) {
            return;
        }

        if (isFromRetry) {
            failedCampaign.setRetried(true);
        }

        synchronized (listLock) {
            if (!failedCampaigns.contains(failedCampaign)) {
                Logger.info(TAG, "handledFailedCampaigns:: Failure list contains CamapignId: " + ((failedCampaign != null) ? failedCampaign.campaign.getId() : null) + ", Removing it. isFromRetry: " + isFromRetry);
                failedCampaigns.add(failedCampaign);
            }
            if (isFromRetry) {
                tryNext(isFromRetry);
            }
        }
    }

    /**
     * Builds the CAMPAIGN_COMPLETED analytics event. Optional fields are left out when absent: a
     * status below 0, an empty failure reason, completedOn text or server time, end millis below
     * 0, a cached server time of 0 or less, and a null usage type.
     */
    final void trackCompletion(final CatalogData.Campaign campaign,
                                                final int httpStatusCode, final int status,
                                                final String serverTime, final String failureReason,
                                                final long cachedServerTime) {
        if (campaign != null) {
            final Map<String, Object> eventData = new HashMap<>();
            eventData.put(MetricsTracker.EventField.campaignId.name(), campaign.getId());
            eventData.put(MetricsTracker.EventField.claimId.name(), campaign.getClaimId());
            eventData.put(MetricsTracker.EventField.httpStatus.name(), httpStatusCode);
            if (status > -1) {
                eventData.put(MetricsTracker.EventField.status.name(), status);
            }
            if (!TextUtils.isEmpty(failureReason)) {
                eventData.put(MetricsTracker.EventField.failureReason.name(), failureReason);
            }

            if (!TextUtils.isEmpty(campaign.getCompletedOnText())) {
                eventData.put(MetricsTracker.EventField.completedOn.name(), campaign.getCompletedOnText());
            }
            eventData.put(MetricsTracker.EventField.claimedOn.name(), campaign.getClaimedOn());
            if (!TextUtils.isEmpty(serverTime)) {
                eventData.put(MetricsTracker.EventField.serverTime.name(), serverTime);
            }
            if (campaign.getEndMillis() > -1L) {
                // Millisecond values are formatted with a pattern whose trailing Z is a quoted
                // literal, not a zone offset.
                eventData.put(MetricsTracker.EventField.offerExpiryTime.name(), DateTimeUtils.getTimeFromMillis(campaign.getEndMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false, true));
            }
            if (cachedServerTime > 0L) {
                eventData.put(MetricsTracker.EventField.cachedServerTime.name(), DateTimeUtils.getTimeFromMillis(cachedServerTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false, true));
            }
            final ExhaustedEvent.LimitType limitType = campaign.getUsageType();
            if (limitType != null) {
                eventData.put(MetricsTracker.EventField.expiredReason.name(), limitType.name());
            }
            analyticsTracker.trackEvent(MetricsTracker.EventType.CAMPAIGN_COMPLETED, eventData);
        }
    }

    private void setState(final CatalogData.Campaign campaign, final CompletionState state) {
        if (campaign == null) {
            return;
        }
        synchronized (stateLock) {
            completionStates.put(campaign.getId(), state);
        }
    }

    private CompletionState getState(final CatalogData.Campaign campaign) {
        if (campaign == null) {
            return null;
        }
        synchronized (stateLock) {
            return completionStates.get(campaign.getId());
        }
    }
}
