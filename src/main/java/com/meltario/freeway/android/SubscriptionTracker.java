/*
 * Decides when to verify the user's in-app subscriptions and sends related analytics. scheduleSync
 * throttles requests using shared static timestamps and running flags, then hands a
 * VerifySubscriptionTask to a single background thread. checkActiveSubscriptions posts the active
 * subscription ids to the server with a callback that holds the campaign and content maps. A
 * catalog refresh listener is registered when the single instance is created.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.Environment;
import com.meltario.freeway.android.common.PurchaseType;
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

public class SubscriptionTracker  {

    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "InAppPurchaseProductTracker");

    CatalogManager connectivityNotifier;
    Context context;

    private static SubscriptionTracker instance = null;
    PreferenceHelper configStore;
    /**
     * Single worker thread, so verification tasks run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    boolean pendingForceSync = false;

    /**
     * Registered with the catalog manager in the constructor.
     */
    CatalogManager.RefreshListener statusListener = new OwnerFlagListener(this);

    /**
     * Static timing and running state shared by all callers; 0 timestamps mean no sync window has
     * started yet.
     */
    static long firstCallTime = 0;
    static long lastSyncTime = 0;
    /**
     * A triggered sync waits at least two minutes after the first call; syncIntervalMs below is
     * thirty minutes between periodic syncs.
     */
    private static long sessionDelayMs = 120000L;
    static long syncIntervalMs = 1800000L;
    static boolean subscriptionCheckRunning = false;
    static boolean purchaseSyncRunning = false;

    private SubscriptionTracker(Context context) {
        this.context = context;
        this.configStore = Injector.get(PreferenceHelper.class);
        this.connectivityNotifier = Injector.get(CatalogManager.class);
        this.connectivityNotifier.addRefreshCallback(statusListener);
    }

    private boolean isRunning() {
        return subscriptionCheckRunning || purchaseSyncRunning;
    }

    /**
     * Lazily creates the instance without locking; the context passed on the first call is the one
     * kept.
     */
    public static SubscriptionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionTracker(context);
        }

        return instance;
    }

    /**
     * Example: the first call sets both timestamps to now, so nothing runs; a call with trigger
     * "launch" three minutes later has deltaBetweenCall 180000, at least sessionDelayMs, and
     * starts a sync. This method sets purchaseSyncRunning but never clears it or updates
     * lastSyncTime.
     */
    public void scheduleSync(String trigger) {

        if (isRunning()) {
            return;
        }
        if (firstCallTime == 0 || lastSyncTime == 0) {
            firstCallTime = System.currentTimeMillis();
            lastSyncTime = firstCallTime;
        }
        long now = System.currentTimeMillis();
        long deltaBetweenCall = now - firstCallTime;
        long deltaBetweenSync = now - lastSyncTime;
        boolean firstSync = !TextUtils.isEmpty(trigger) && deltaBetweenCall >= sessionDelayMs;
        boolean periodicSync = deltaBetweenSync >= syncIntervalMs;

        if (!isRunning() && (pendingForceSync || firstSync || periodicSync)) {
            purchaseSyncRunning = true;

            // The forced-sync request is consumed only when the periodic interval has also
            // elapsed; otherwise it stays pending and is passed to the task as true.
            if (pendingForceSync && periodicSync) {
                pendingForceSync = false;
            }
            executor.execute(new VerifySubscriptionTask(this, pendingForceSync, periodicSync, trigger, now));
        }
    }

    /**
     * Matches the package name case-insensitively against the campaign's content items; a null
     * list yields false, and packageName must not be null.
     */
    final boolean hasSubscriptionFor(String packageName, CatalogData.Campaign campaign) {
        boolean subscribed = false;
        List<CatalogData.Content> contents = campaign.getContentItems();

        if (contents != null) {
            for (CatalogData.Content content : contents) {
                if (packageName.equalsIgnoreCase(content.getPackageName())) {
                    subscribed = true;
                    break;
                }
            }
        }
        return subscribed;
    }

    /**
     * Sends the auth token, the active subscription ids and the staging or production key. The
     * callback gets the current activity and its dialog manager, or null when no activity is
     * shown.
     */
    void checkActiveSubscriptions(JSONArray activeSubscriptionIds, Map<Integer, CatalogData.Campaign> campaignMap, Map<String, CatalogData.Campaign> contentMap) {
        JSONObject params = new JSONObject();
        SubscriptionCheckCallback callback;

        try {
            params.put("token", this.configStore.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true));
            params.put("activeSubscriptionIds", activeSubscriptionIds);
            params.put("playStoreKey", (EnvironmentManager.isStaging() ? Environment.STAGING : Environment.PRODUCTION).toString());
            callback = new SubscriptionCheckCallback(this, null, (BaseFreewayApplication2.currentActivity == null ? null : BaseFreewayApplication2.currentActivity.dialogManager), BaseFreewayApplication2.currentActivity, true, campaignMap, contentMap);
            WebApiClient.postVerifySubscription(callback, params, new WebApiClient.RequestConfig(this.configStore, false, false), true);
        } catch (InterruptedException e) {
            Logger.info(TAG, " checkActiveSubscription InterruptedException");
            this.subscriptionCheckRunning = false;
            e.printStackTrace();
        } catch (JSONException e) {
            Logger.info(TAG, " checkActiveSubscription InterruptedException");
            this.subscriptionCheckRunning = false;
            e.printStackTrace();
        }
    }

    /**
     * Send unsubscribe analytic event
     */
    void sendUnsubscribeEvent(CatalogData.Campaign campaign, String reason, String transferredToUserId) {
        // The campaign must have a primary product, since its recurring flag picks the purchase
        // type. Reason and transferred user id are added only when non-empty, and the event goes
        // to all targets.
        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        CatalogData.Product product = campaign.getPrimaryProduct();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaign.getId()));
        params.put(MetricsTracker.EventField.productid.toString(), campaign.getProductId());
        params.put(MetricsTracker.EventField.type.toString(), (product.recurring ? PurchaseType.RECURRING.toString() : PurchaseType.ONE_TIME.toString()));
        if (!TextUtils.isEmpty(reason)) {
            params.put(MetricsTracker.EventField.reason.toString(), reason);
        }
        if (!TextUtils.isEmpty(transferredToUserId)) {
            params.put(MetricsTracker.EventField.transferredToUserId.toString(), transferredToUserId);
        }

        tracker.trackEvent(MetricsTracker.EventType.UNSUBSCRIBE, params, EventTarget.All);
    }
}
