/*
 * Decides when to ask the server to re-verify the user's sponsored subscriptions, and sends the
 * request. It also records unsubscribe and purchase-status metrics events. verifyOffers checks
 * three timers (foreground app, all subscriptions, paused subscriptions) and hands a
 * SubscriptionVerifyTask to a single background thread. That task collects purchase ids and calls
 * sendVerifyRequest, whose VerifyCallback applies the server's verdicts. The static flags
 * verifyRequestPending and verifyInProgress are shared with the task and the callback and keep new
 * checks from being queued while one is queued or in flight. verifyRequestPending is set here and
 * cleared by the task; verifyInProgress is set by the task and cleared by the callback or by a
 * failed send.
 */
package com.meltario.freeway.android.billing;

import android.content.Context;
import android.text.TextUtils;

import com.meltario.freeway.android.ApiRequestCallback;
import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.PurchaseType;
import com.meltario.freeway.android.common.TransactionState;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.WebApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;

public class SubscriptionTracker {
    static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "MCPPurchaseProductTracker");
    private static SubscriptionTracker instance = null;
    Context context;
    PreferenceHelper settings;
    CatalogManager subscriptionManager;
    private static long lastSyncTime = 0;
    static long lastForegroundTime = 0; // Last verify of the foreground app's subscription
    static long lastPauseCheckTime = 0; // Last verify of all subscriptions
    /**
     * 120 * 1000 ms is 2 minutes. Below, 30 * 60 * 1000 is 30 minutes and 6 * 60 * 60 * 1000 = 21
     * 600 000 ms is 6 hours.
     */
    private static long foregroundDelayMs = 120 * 1000; // Delay to sync for foreground app
    private static long periodicDelayMs = 30 * 60 * 1000;  // Delay to sync all subscriptions
    private static long pausedRecheckMs = 6 * 60 * 60 * 1000; // Delay to sync paused subscriptions
    /**
     * True from the moment a task commits to sending until VerifyCallback finishes or the send
     * throws.
     */
    static boolean verifyInProgress = false;
    /**
     * True from submission in verifyOffers until the task's run() ends, whether or not it sent
     * anything.
     */
    static boolean verifyRequestPending = false;
    /**
     * One thread, so queued tasks run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Registered with the catalog manager in the constructor.
     */
    CatalogManager.RefreshListener listener = new TrackerListener(this);

    private SubscriptionTracker(Context context) {
        this.context = context;
        settings = Injector.get(PreferenceHelper.class);
        subscriptionManager = Injector.get(CatalogManager.class);

        subscriptionManager.addRefreshCallback(listener);
    }

    /**
     * Due when no hit time is stored, or when at least six hours of server time have passed since
     * the stored one; in either case a sponsored campaign must also be listed. Server time is the
     * greater of the anchor and current server times. Example: stored 1 000 000 and server time 22
     * 600 000 gives a difference of 21 600 000, which is due.
     */
    private boolean isPausedCheckDue() {
        long lastCheck = settings.getLong(PreferenceHelper.PrefKey.LAST_HIT_TIME_FOR_PAUSE_SUBSCRIPTION, true);
        long currentServerTime = settings.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
        long serverAnchorTime = settings.getLong(PreferenceHelper.PrefKey.SERVER_ANCHOR_TIME, true);
        boolean time = (lastCheck == 0) || ((Math.max(serverAnchorTime, currentServerTime)) - lastCheck >= pausedRecheckMs);
        boolean due = subscriptionManager.isSponsoredCampaignListed() && time;
        if (due){
            Logger.info(logTag, "Condition for paused timer matched.");
        }
        return due;
    }

    private boolean isBusy() {
        return (verifyInProgress || verifyRequestPending);
    }

    /**
     * Created lazily on the first call. The context passed then is kept, and contexts passed later
     * are ignored.
     */
    public static SubscriptionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionTracker(context);
        }
        return instance;
    }

    /**
     * Called with the foreground app's package (may be empty). It submits at most one task per
     * call, and only when no check is pending or running.
     */
    public void verifyOffers(String packageName) {
        if (isBusy()) {
            return;
        }
        // Without a subscription both timers go back to zero, so they start again from the moment
        // one becomes available.
        if (!subscriptionManager.isSubscriptionAvailable()) {
            // No subscription: reset the timers
            lastForegroundTime = 0;
            lastPauseCheckTime = 0;
            return;
        } else {
            if (!subscriptionManager.isSponsoredCampaignListed()) {
                // No sponsored campaign listed: the stored pause hit time is cleared, so once one
                // is listed the paused check is due at once.
                if(settings.getLong(PreferenceHelper.PrefKey.LAST_HIT_TIME_FOR_PAUSE_SUBSCRIPTION, true) != 0){
                    settings.setLong(PreferenceHelper.PrefKey.LAST_HIT_TIME_FOR_PAUSE_SUBSCRIPTION, 0, true);
                }
            }
            // The first call after a reset only starts the timers. The foreground and periodic
            // checks then wait their full delays.
            if (lastForegroundTime == 0 || lastPauseCheckTime == 0) {
                // Timers not started yet: start both from now
                lastForegroundTime = System.currentTimeMillis();
                lastPauseCheckTime = lastForegroundTime;
            }
        }
        long currentTime = System.currentTimeMillis();
        // Example: lastForegroundTime 10:00:00 and now 10:02:00 gives 120 000 ms, which is due. An
        // empty package name is never due.
        boolean foregroundDue = (!TextUtils.isEmpty(packageName)) && (currentTime - lastForegroundTime) >= foregroundDelayMs;
        boolean periodicDue = (currentTime - lastPauseCheckTime) >= periodicDelayMs;
        boolean pausedDue = isPausedCheckDue();
        if (!isBusy() && (foregroundDue || periodicDue || pausedDue)) {
            // Set before submitting, so calls made until the task finishes return early at the
            // busy check.
            verifyRequestPending = true;

            // The argument order maps pausedDue to paused, periodicDue to includeAll and
            // foregroundDue to checkSingle.
            executor.execute(new SubscriptionVerifyTask(this, pausedDue, periodicDue, foregroundDue, packageName, currentTime));
        }
    }

    /**
     * Compares the package name case-insensitively with each content item's package. A campaign
     * with no content list gives false. packageName must not be null.
     */
    boolean hasPurchaseWithId(final String packageName, final CatalogData.Campaign purchase) {
        List<CatalogData.Content> contents = purchase.getContentItems();
        if(contents != null) {
            for (CatalogData.Content content : contents) {
                if (packageName.equalsIgnoreCase(content.getPackageName()))
                    return true;
            }
        }

        return false;
    }

     /**
      * Posts the auth token and the purchase ids. Both map and flag go to VerifyCallback, whose
      * reply handling uses them. The flag is true only for paused checks.
      */
     void sendVerifyRequest(JSONArray purchasesData, Map<Integer,

            CatalogData.Campaign> purchases, boolean updateHitTime) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("token", settings.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true));
            obj.put("subscriptionIds", purchasesData);
            ApiRequestCallback<JSONObject> listener = new VerifyCallback(this,
                    null, BaseFreewayApplication2.currentActivity == null ? null : BaseFreewayApplication2.currentActivity.dialogManager,
                    BaseFreewayApplication2.currentActivity, true, purchases, updateHitTime);
            WebApiClient.postVerifySubscriptionMcp(listener, obj, new WebApiClient.RequestConfig(settings, false, false), true);
        } catch (InterruptedException e) {
            Logger.info(logTag, " verifySubscriptionOffers InterruptedException");
            verifyInProgress = false;
            e.printStackTrace();
        } catch (JSONException e) {
            Logger.info(logTag, " verifySubscriptionOffers InterruptedException");
            verifyInProgress = false;
            e.printStackTrace();
        }
    }

    /**
     * Sends a PURCHASE_STATUS event for the campaign. Status, product type, reason and purchase id
     * are added only when present; a null campaign sends nothing.
     */
    void trackUnsubscribeStatus(CatalogData.Campaign campaign, String reason, TransactionState state) {
        if (campaign != null) {
            MetricsTracker tracker = Injector.get(MetricsTracker.class);
            Map<String, Object> data = new HashMap<String, Object>();

            data.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaign.getId()));
            data.put(MetricsTracker.EventField.productid.toString(), campaign.getProductId());
            if (state != null) {
                data.put(MetricsTracker.EventField.status.toString(), state.name());
            }
            CatalogData.Product product = campaign.getPrimaryProduct();
            if (product != null) {
                data.put(MetricsTracker.EventField.type.toString(), (product.recurring ? PurchaseType.RECURRING : PurchaseType.ONE_TIME).name());
            }
            if (!TextUtils.isEmpty(reason)) {
                data.put(MetricsTracker.EventField.reason.toString(), reason);
            }
            if (campaign.hasPurchaseId()) {
                data.put(MetricsTracker.EventField.purchasedId.toString(), String.valueOf(campaign.getPurchaseId()));
            }
            Logger.info(logTag, "sendOperatorUnsubscribeEvent => " + data);
            tracker.trackEvent(MetricsTracker.EventType.PURCHASE_STATUS, data, EventTarget.All);
        }
    }

    /**
     * Sends an UNSUBSCRIBE event with the same fields as trackUnsubscribeStatus but no status. The
     * second argument is stored under the reason field.
     */
    public void trackUnsubscribe(CatalogData.Campaign campaign, String msisdn) {
        if (campaign != null) {
            MetricsTracker tracker = Injector.get(MetricsTracker.class);
            Map<String, Object> data = new HashMap<String, Object>();

            data.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaign.getId()));
            data.put(MetricsTracker.EventField.productid.toString(), campaign.getProductId());
            CatalogData.Product product = campaign.getPrimaryProduct();
            if (product != null) {
                data.put(MetricsTracker.EventField.type.toString(), (product.recurring ? PurchaseType.RECURRING : PurchaseType.ONE_TIME).name());
            }
            if (!TextUtils.isEmpty(msisdn)) {
                data.put(MetricsTracker.EventField.reason.toString(), msisdn);
            }
            if (campaign.hasPurchaseId()) {
                data.put(MetricsTracker.EventField.purchasedId.toString(), String.valueOf(campaign.getPurchaseId()));
            }
            Logger.info(logTag, "sendOperatorUnsubscribeEvent => " + data);
            tracker.trackEvent(MetricsTracker.EventType.UNSUBSCRIBE, data, EventTarget.All);

        }
    }

}
