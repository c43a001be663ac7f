/*
 * Tracks operator-billed subscription purchases from the purchase request through server
 * verification. Purchases are posted through WebApiClient with callback objects, and unverified
 * purchase ids are kept in pendingSubscriptions. That is a JSON object keyed by purchase id
 * string, each value holding campaign details, and it is written to PreferenceHelper on each add,
 * remove and reset so it survives restarts. uploadPendingIds sends all pending ids for
 * verification, and processVerificationResponse applies the valid, paused and invalid results to
 * catalog campaigns, the listener and analytics. A failed verify post schedules a retry on a
 * single-thread timer. initialize must run first, because it sets the settings, catalog, executor
 * and pending map that nearly every other method reads.
 */
package com.meltario.freeway.android.billing;

import android.text.TextUtils;

import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.analytics.EventTarget;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.PurchaseType;
import com.meltario.freeway.android.common.TransactionState;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.WebApiClient;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created through the no-argument constructor, with its collaborators filled in by initialize, so
 * members that touch settings, catalog, timerExecutor or pendingSubscriptions throw
 * NullPointerException until initialize has run.
 */
public class OperatorBillingHelper implements Injector.Component {
    /**
     * Names of the top-level arrays in the verification response; processVerificationResponse
     * walks the valid, paused and invalid arrays as lists of objects carrying a purchaseId, and
     * only logs the pending array.
     */
    private static final String RESPONSE_ARRAY_VALID = "valid";
    private static final String RESPONSE_ARRAY_PENDING = "pending";
    private static final String RESPONSE_ARRAY_PAUSED = "paused";
    private static final String RESPONSE_ARRAY_INVALID = "invalid";

    /**
     * Key of the purchase id inside each verification response entry; read with optInt, so an
     * entry without it yields 0.
     */
    private static final String RESPONSE_KEY_PURCHASEID = "purchaseId";

    private final String KEY_ID = "id";
    private final String KEY_APP_STORE_PRODUCT_ID = "appStoreProductId";
    private final String KEY_PURCHASE_ID = "purchaseId";
    private final String KEY_PRICE = "price";
    private final String KEY_TYPE = "type";

    /**
     * May be null after clearListener or before setListener; each call site in this class checks
     * for null before calling it.
     */
    PurchaseListener listener;
    private CatalogManager catalog;

    private PreferenceHelper settings;
    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "OperatorBillingHelper");
    /**
     * Delay in seconds between a failed verify post and the RetryTask that scheduleRetry queues.
     */
    private int retryDelaySeconds = 5;
    private ScheduledThreadPoolExecutor timerExecutor;
    private ScheduledFuture retryTimer;
    /**
     * Upper bound checked by retryLimitReached; with 4, the fifth consecutive call while a
     * campaign is pending is the one that returns true.
     */
    private int maxRetryCount = 4;
    /**
     * Set to true by uploadPendingIds; resumeUpload does nothing while it is true.
     */
    boolean uploadInProgress = false;
    /**
     * Set by suspend and cleared only by reset; while true, scheduleRetry cancels the old timer
     * but queues no new one.
     */
    private boolean suspended = false;

    private int retryCount = 0;
    /**
     * Campaign currently waiting for a purchase result, with 0 meaning none; verification clears
     * it when that campaign's result arrives, and clearPendingCampaign clears it after telling the
     * listener.
     */
    int pendingCampaignId = 0;
    /**
     * Purchase id string mapped to campaign detail object; also used as the lock for every read
     * and write of the map, and replaced wholesale only by loadPendingIds and reset.
     */
    JSONObject pendingSubscriptions;

    /**
     * Callbacks raised on verification results and purchase failures; campaignId is the catalog
     * campaign id taken from the pending entry.
     */
    public interface PurchaseListener {

        public void onPurchaseMatched(int campaignId);

        public void onPurchaseError(int campaignId, int errorCode, String errorMessage);

        public void onCatalogRefresh();

        public void onPurchaseCancelled(int pendingCampaignId);

        public void onBillingReset();

    }


    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }


    public OperatorBillingHelper() {}

    /**
     * Restores the pending map from preferences. A missing or empty value gives an empty map, and
     * stored text that fails to parse is printed and replaced by an empty map in memory, while the
     * stored text stays until the next save overwrites it.
     */
    private void loadPendingIds() {
        String ids = settings.getStringValue(PreferenceHelper.PrefKey.PENDING_SUBSCRIPTION_MCP_IDS, true);
        try {
            if (!TextUtils.isEmpty(ids)) {
                pendingSubscriptions = new JSONObject(ids);
            } else {
                pendingSubscriptions = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pendingSubscriptions = new JSONObject();
        }
        Logger.info(TAG, "Pending ids from cache => " + pendingSubscriptions);
    }

    /**
     * Writes the whole map under the lock so the stored text matches one consistent state; only
     * reset calls it.
     */
    private void savePendingIds() {
        synchronized (pendingSubscriptions) {
            settings.storeString(PreferenceHelper.PrefKey.PENDING_SUBSCRIPTION_MCP_IDS, pendingSubscriptions.toString(),
                    true);
        }
        Logger.info(TAG, "Saved pending ids => "
                + settings.getStringValue(PreferenceHelper.PrefKey.PENDING_SUBSCRIPTION_MCP_IDS, true));
    }

    /**
     * Counts retry attempts for the pending campaign and resets the count when none is pending.
     * With maxRetryCount 4, calls one to four raise retryCount from 0 to 4 and return false, and
     * call five sees 4, returns true and resets to 0, matching the logged count of retryCount + 1
     * = 5.
     */
    final boolean retryLimitReached() {
        boolean res = false;
        if (pendingCampaignId > 0) {
            if (this.retryCount == this.maxRetryCount) {
                res = true;
                Logger.info(TAG, "Going to dismiss dialog as we didn't get success after response after trying for "
                        + (retryCount + 1) + "times");
                this.retryCount = 0;
            } else {
                this.retryCount = this.retryCount + 1;
            }
        } else {
            this.retryCount = 0;
        }

        return res;
    }

    /**
     * Cancelling first keeps at most one retry from this method queued at a time; the RetryTask is
     * given this helper and runs after retryDelaySeconds.
     */
    final void scheduleRetry() {
        cancelTimer();
        if (!suspended) {
            retryTimer = timerExecutor.schedule(new RetryTask(this), retryDelaySeconds, TimeUnit.SECONDS);
        }
    }

    final void cancelTimer() {
        Logger.info(TAG, "timer cancel.");
        // cancel(true) may interrupt a running task. If the task already finished or was
        // cancelled, cancel returns false and the field keeps the old future, so a later call
        // repeats the same check.
        if (retryTimer != null && retryTimer.cancel(true)) {
            retryTimer = null;
        }
    }

    /**
     * Holds the pending-map lock for the whole upload, including the verify post setup, so the map
     * cannot change while ids are gathered. Keys are parsed with Integer.valueOf so the server
     * gets numbers, e.g. keys "42" and "57" become [42, 57] in the map's key order, and a key that
     * is not a decimal integer throws out of this method.
     */
    final void uploadPendingIds() {
        synchronized (pendingSubscriptions) {
            if (pendingSubscriptions.length() > 0) {
                this.uploadInProgress = true;
                JSONArray idsToUpload = new JSONArray();
                Iterator<String> keys = pendingSubscriptions.keys();
                while (keys.hasNext()) {
                    idsToUpload.put(Integer.valueOf(keys.next()));
                }
                Logger.info(TAG, "idsToUpload :: " + idsToUpload);

                if (idsToUpload.length() > 0) {
                    verifySubscriptions(idsToUpload);
                }

            }
        }
    }

    /**
     * The listener gets the old campaign id before it is zeroed; swapping these steps would report
     * 0.
     */
    final void clearPendingCampaign() {
        if (listener != null) {
            listener.onPurchaseCancelled(pendingCampaignId);
        }
        this.pendingCampaignId = 0;
    }

    /**
     * Uploads only when no upload is marked in progress, something is pending and an auth token is
     * stored, since buildVerifyRequest puts that token in the payload.
     */
    public void resumeUpload() {
        if (!uploadInProgress && (0 < pendingSubscriptions.length())
                && !TextUtils.isEmpty(settings.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true))) {
            uploadPendingIds();
        }
    }

    /**
     * Starts over with an empty map, persisted at once as "{}", and clears suspension, the pending
     * campaign and the retry count. It does not cancel a queued retry, clear uploadInProgress or
     * drop the listener.
     */
    public void reset() {
        this.pendingSubscriptions = new JSONObject();
        savePendingIds();
        this.suspended = false;
        this.pendingCampaignId = 0;
        this.retryCount = 0;
    }

    public void suspend() {
        this.suspended = true;
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void initialize() {
        catalog = Injector.get(CatalogManager.class);
        settings = Injector.get(PreferenceHelper.class);
        // One worker thread, so queued retries run one after another.
        timerExecutor = new ScheduledThreadPoolExecutor(1);

        loadPendingIds();
    }

    /**
     * OTP path: needs a non-empty code as well as campaign and product; purchase below takes the
     * same route with a null code.
     */
    public void purchaseWithOtp(CatalogData.Campaign campaign, CatalogData.Product product, String code) {
        if (campaign != null && product != null && !TextUtils.isEmpty(code)) {
            startPurchaseWithOtp(campaign, product, code);
        } else {
            Logger.info(TAG, "campaigns or inAppProductDetail or otp null");
        }
    }

    /**
     * Removes one entry and rewrites the stored map under the lock; removing an absent id just
     * stores the unchanged map.
     */
    private void removePendingId(String purchasedId) {
        synchronized (pendingSubscriptions) {
            pendingSubscriptions.remove(purchasedId);

            settings.storeString(PreferenceHelper.PrefKey.PENDING_SUBSCRIPTION_MCP_IDS,
                    pendingSubscriptions.toString(), true);
            Logger.info(TAG, "Saved pending ids after remove => "
                    + settings.getStringValue(PreferenceHelper.PrefKey.PENDING_SUBSCRIPTION_MCP_IDS, true));
        }
    }

    /**
     * Same flow as purchaseWithOtp without a code; buildPurchaseRequestWithOtp only adds the otp
     * field for the MyData brand.
     */
    public void purchase(CatalogData.Campaign campaign, CatalogData.Product product) {
        if (campaign != null && product != null) {
            startPurchaseWithOtp(campaign, product, null);
        } else {
            Logger.info(TAG, "campaigns or inAppProductDetail null");
        }
    }

    /**
     * Adds or replaces the entry for this purchase id and persists the whole map. A JSONException
     * from put is printed, and neither the map nor the store is updated.
     */
    void addPendingId(String purchasedId, JSONObject campaignDetail) {
        synchronized (pendingSubscriptions) {
            try {
                pendingSubscriptions.put(purchasedId, campaignDetail);
                settings.storeString(PreferenceHelper.PrefKey.PENDING_SUBSCRIPTION_MCP_IDS,
                        pendingSubscriptions.toString(), true);
                Logger.info(TAG, "Saved pending ids after add => "
                        + settings.getStringValue(PreferenceHelper.PrefKey.PENDING_SUBSCRIPTION_MCP_IDS, true));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan returning the first entry, in key order, whose "id" equals campaignId. optInt
     * gives 0 for a missing id, so a lookup for 0 matches entries with no id.
     */
    private JSONObject findPendingByCampaign(int campaignId) {
        synchronized (pendingSubscriptions) {
            Iterator<String> ids = pendingSubscriptions.keys();
            while (ids.hasNext()) {
                JSONObject details = pendingSubscriptions.optJSONObject(ids.next());
                if (details != null && campaignId == details.optInt("id"))
                    return details;
            }
        }

        return null;
    }

    /**
     * Returns null when the id is absent or its value is not a JSON object.
     */
    private JSONObject getPendingEntry(String purchaseId) {
        synchronized (pendingSubscriptions) {
            return pendingSubscriptions.optJSONObject(purchaseId);


        }
    }

    /**
     * Posts a subscribe request with a PurchaseCallback bound to a start-screen dialog on the
     * current activity. If building or posting throws, the listener is not called; only a request
     * event with statusCode -1 and the exception message is sent through
     * sendMyDataPurchaseRequestEvent.
     */
    public void startPurchase(CatalogData.Campaign campaign, CatalogData.Product product) {
        final DialogHelper dialogHelper = BaseFreewayApplication2.getInstance().createStartScreen(
                BaseFreewayApplication2.currentActivity);

        if (campaign != null && product != null) {
            String serviceId = product.productId;
            try {
                PurchaseCallback handler = new PurchaseCallback(this, null, dialogHelper, BaseFreewayApplication2.currentActivity, false,
                        campaign, product);

                JSONObject payload = buildPurchaseRequest(campaign, serviceId);
                WebApiClient.RequestConfig reqConfig = new WebApiClient.RequestConfig(settings, false, false);
                WebApiClient.postSubscribe(handler, payload, reqConfig, true);
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> eventMetaData = new HashMap<String, Object>();
                eventMetaData.put(MetricsTracker.EventField.statusCode.toString(), -1);
                eventMetaData.put(MetricsTracker.EventField.failureReason.toString(), e.getMessage());
                sendMyDataPurchaseRequestEvent(campaign.getId(), eventMetaData, product);
            }
        } else {
            Logger.info(TAG, "campaign or inAppProductDetail is null");
        }
    }

    /**
     * Check if we have already send a request for purchase of this campaign
     *
     * @param campaignId
     * @return
     */
    public boolean hasPendingCampaign(int campaignId) {
        // Same scan as findPendingByCampaign, returning whether any entry has this campaign id.
        synchronized (pendingSubscriptions) {
            Iterator<String> ids = pendingSubscriptions.keys();
            while (ids.hasNext()) {
                JSONObject details = pendingSubscriptions.optJSONObject(ids.next());
                if (details != null && campaignId == details.optInt("id"))
                    return true;
            }
        }
        return false;
    }

    /**
     * An empty batch returns before any request. The dialog manager is null when no activity is
     * current, and an exception while building or posting queues a retry rather than reaching the
     * caller.
     */
    public void verifySubscriptions(JSONArray ids) {
        if (ids.length() == 0) {
            return;
        }

        Logger.info(TAG, "verify subscription.");

        try {
            SubscriptionVerifyCallback handler = new SubscriptionVerifyCallback(
                    this,
                    null,
                    BaseFreewayApplication2.currentActivity == null ? null
                            : BaseFreewayApplication2.currentActivity.dialogManager,
                    BaseFreewayApplication2.currentActivity, true, ids);
            JSONObject payload = buildVerifyRequest(ids);
            WebApiClient.postVerifySubscriptionMcp(handler, payload,
                    new WebApiClient.RequestConfig(settings, false, false), true);
        } catch (Exception e) {

            scheduleRetry();
            e.printStackTrace();
        }
    }

    /**
     * Payload is {"subscriptionIds": ids, "token": stored auth token}; a JSONException is printed
     * and the partly filled object is still returned.
     */
    private JSONObject buildVerifyRequest(JSONArray subscriptionIds) {
        JSONObject request = new JSONObject();

        try {
            request.put("subscriptionIds", subscriptionIds);
            request.put("token", this.settings.getString(PreferenceHelper.PrefKey.APP_AUTH_TOKEN));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Applies one verification response to the batch of ids that was sent. Each valid, paused or
     * invalid entry is matched against idsToVerify and then against its pending entry, so ids the
     * server returns that were not in this batch are ignored. For example, with ids [42, 57],
     * pending "42" holding campaign 7, and a response whose valid array holds purchaseId 42: entry
     * 42 is removed, campaign 7 is marked purchased, the listener gets onPurchaseMatched(7),
     * notifyAvailable runs, and 57 stays pending for a later upload.
     */
    void processVerificationResponse(JSONObject jsonResponse, JSONArray idsToVerify) {
        // A null response or empty batch changes nothing, not even the pending map.
        if (jsonResponse != null && idsToVerify.length() > 0) {
            boolean refreshCatalog = false;
            boolean rewardSyncRequired = false;
            int purchaseId;
            String message;
            int statusCode;
            int idsToVerifyLength = idsToVerify.length();
            JSONArray responseArray = jsonResponse.optJSONArray(RESPONSE_ARRAY_VALID);
            JSONObject jsonObject;
            if (responseArray != null && responseArray.length() > 0) {
                Logger.info(TAG, " inside valid array : " + responseArray);
                int responseArrayLength = responseArray.length();
                for (int index = 0; index < responseArrayLength; index++) {
                    jsonObject = responseArray.optJSONObject(index);
                    if (jsonObject != null) {
                        purchaseId = jsonObject.optInt(RESPONSE_KEY_PURCHASEID);
                        for (int idsToVerifyIndex = 0; idsToVerifyIndex < idsToVerifyLength; idsToVerifyIndex++) {
                            // Only ids from this batch are acted on; a response entry lacking
                            // purchaseId reads as 0 and matches only if 0 was sent.
                            if (idsToVerify.optInt(idsToVerifyIndex) == purchaseId) {
                                JSONObject pendingDetails = getPendingEntry(String.valueOf(idsToVerify
                                        .optInt(idsToVerifyIndex)));
                                if (pendingDetails != null) {
                                    int campaignId = pendingDetails.optInt("id");
                                    String productId = pendingDetails.optString("appStoreProductId");
                                    CatalogData.Campaign campaign = catalog.getCampaignById(campaignId);

                                    Logger.info(TAG, "Matched purchased id => " + getPendingEntry(String.valueOf(purchaseId)));
                                    // The entry is removed before the success event is built; that
                                    // event reads the campaign's own product and purchase id
                                    // rather than the pending entry.
                                    this.removePendingId(String.valueOf(purchaseId));
                                    if (pendingCampaignId == campaignId) {
                                        pendingCampaignId = 0;
                                    }
                                    if (campaign != null) {
                                        campaign.setPurchased(true);
                                        campaign.setSubscribed(true);
                                        campaign.setPurchaseId(purchaseId);
                                        campaign.setPurchasedOn(jsonObject.optString("purchasedOn"));
                                        campaign.setExpiringOn(jsonObject.optString("expiringOn"));
                                        campaign.setAppStoreProductId(productId);
                                        sendPurchaseSuccessEvent(campaign);
                                        if (listener != null) {
                                            listener.onPurchaseMatched(campaignId);
                                        }
                                        rewardSyncRequired = true;
                                        // Ends the id loop once the campaign is updated; the break
                                        // below ends it for the other cases after a match.
                                        break;
                                    } else {
                                        Logger.info(
                                                TAG,
                                                "Calling catalog because puchased id found in valid array but no campaign available in catalog.");
                                        // The pending entry is already gone here, so this id will
                                        // not be verified again; only a catalog refresh is
                                        // requested.
                                        refreshCatalog = true;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // Ids in the pending array are only logged; they stay in pendingSubscriptions and are
            // sent again on the next upload.
            responseArray = jsonResponse.optJSONArray(RESPONSE_ARRAY_PENDING);
            if (responseArray != null && responseArray.length() > 0) {
                Logger.info(TAG, " inside pending array : " + responseArray);
            }
            responseArray = jsonResponse.optJSONArray(RESPONSE_ARRAY_PAUSED);
            if (responseArray != null && responseArray.length() > 0) {
                Logger.info(TAG, " inside paused array : " + responseArray);
                int responseArrayLength = responseArray.length();
                for (int index = 0; index < responseArrayLength; index++) {
                    jsonObject = responseArray.optJSONObject(index);
                    if (jsonObject != null) {
                        purchaseId = jsonObject.optInt(RESPONSE_KEY_PURCHASEID);
                        for (int idsToVerifyIndex = 0; idsToVerifyIndex < idsToVerifyLength; idsToVerifyIndex++) {
                            if (idsToVerify.optInt(idsToVerifyIndex) == purchaseId) {
                                JSONObject pendingDetails = getPendingEntry(String.valueOf(idsToVerify
                                        .optInt(idsToVerifyIndex)));
                                // Removed whether or not a pending entry was found, before the
                                // campaign is looked up.
                                this.removePendingId(String.valueOf(purchaseId));
                                if (pendingDetails != null) {
                                    int campaignId = pendingDetails.optInt("id");
                                    String productId = pendingDetails.optString("appStoreProductId");
                                    CatalogData.Campaign campaign = catalog.getCampaignById(campaignId);
                                    if (pendingCampaignId == campaignId) {
                                        pendingCampaignId = 0;
                                    }
                                    if (campaign != null) {
                                        campaign.setPaused(true);
                                        campaign.setPurchased(true);
                                        campaign.setSubscribed(true);
                                        campaign.setPurchaseId(purchaseId);
                                        campaign.setPurchasedOn(jsonObject.optString("purchasedOn"));
                                        campaign.setAppStoreProductId(productId);
                                        message = jsonObject.optString("message");
                                        if (listener != null) {
                                            listener.onPurchaseMatched(campaignId);
                                        }
                                        sendPurchaseStatusEvent(campaignId, message, TransactionState.PAUSE);
                                        rewardSyncRequired = true;
                                    }

                                }
                                break;
                            }
                        }
                    }
                }
            }
            responseArray = jsonResponse.optJSONArray(RESPONSE_ARRAY_INVALID);
            if (responseArray != null && responseArray.length() > 0) {
                Logger.info(TAG, " inside invalid array : " + responseArray);
                int responseArrayLength = responseArray.length();
                for (int index = 0; index < responseArrayLength; index++) {
                    jsonObject = responseArray.optJSONObject(index);
                    if (jsonObject != null) {
                        purchaseId = jsonObject.optInt(RESPONSE_KEY_PURCHASEID);
                        message = jsonObject.optString("message");
                        // optInt gives 0 when the code is missing, and the check below adds the
                        // code to the event only when it is positive.
                        statusCode = jsonObject.optInt("code");
                        for (int idsToVerifyIndex = 0; idsToVerifyIndex < idsToVerifyLength; idsToVerifyIndex++) {
                            if (idsToVerify.optInt(idsToVerifyIndex) == purchaseId) {
                                JSONObject pendingDetails = getPendingEntry(String.valueOf(idsToVerify
                                        .optInt(idsToVerifyIndex)));
                                if (pendingDetails != null) {
                                    int campaignId = pendingDetails.optInt("id");
                                    if (pendingCampaignId == campaignId) {
                                        pendingCampaignId = 0;
                                    }
                                    Map<String, Object> eventMetaData = new HashMap<String, Object>();
                                    if (!TextUtils.isEmpty(message)) {
                                        eventMetaData.put(MetricsTracker.EventField.reason.toString(), message);
                                    }
                                    if (statusCode > 0) {
                                        eventMetaData.put(MetricsTracker.EventField.code.toString(), statusCode);
                                    }
                                    // The fail event is sent before removePendingId because
                                    // sendPurchaseFailEvent reads price, type and product id from
                                    // the pending entry through findPendingByCampaign; reversing
                                    // the order would drop those fields.
                                    sendPurchaseFailEvent(campaignId, eventMetaData);
                                    this.removePendingId(String.valueOf(purchaseId));
                                    if (listener != null) {
                                        // The listener always gets error code -1; the server's
                                        // code goes only into the analytics event.
                                        listener.onPurchaseError(campaignId, -1, message);
                                    }
                                    refreshCatalog = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // Both flags are acted on once, after all arrays, so one response triggers at most one
            // catalog refresh and one notifyAvailable.
            if (refreshCatalog) {
                Logger.info(TAG, "calling catalog.");
                catalog.restartRefreshTimer();
            }
            if (rewardSyncRequired) {
                catalog.notifyAvailable();
            }
        }
    }

    /**
     * Payload is {"serviceId": product id, "id": campaign id, "token": stored auth token}; a
     * JSONException is printed and the partial object returned.
     */
    private JSONObject buildPurchaseRequest(CatalogData.Campaign campaign, String serviceId) {
        JSONObject request = new JSONObject();

        try {
            request.put("serviceId", serviceId);
            request.put("id", campaign.getId());
            request.put("token", this.settings.getString(PreferenceHelper.PrefKey.APP_AUTH_TOKEN));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }



    /**
     * Send Purchase request  event
     *
     * @param campaignId
     * @param eventMetaData
     */
    final void sendPurchaseRequestEvent(int campaignId, Map<String, Object> eventMetaData,
            final boolean fromClickEvent, final CatalogData.Product product) {
        // A null map is replaced by a new one; otherwise the caller's map is filled in place.
        if (eventMetaData == null) {
            eventMetaData = new HashMap<String, Object>();
        }
        eventMetaData.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));

        double price = 0.0;
        // Product details come from the product passed in when the event starts from a click, else
        // from the pending entry for this campaign, if any.
        if (fromClickEvent && product != null) {
            try {
                // A price that is not a valid number is printed and reported as 0.0.
                price = Double.parseDouble(product.price);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            eventMetaData.put(MetricsTracker.EventField.price.toString(), price);
            eventMetaData.put(MetricsTracker.EventField.type.toString(), product.recurring ? PurchaseType.RECURRING.name()
                    : PurchaseType.ONE_TIME);
            eventMetaData.put(MetricsTracker.EventField.productid.toString(), product.productId);
        } else {
            // With no pending entry for the campaign, the event carries only the campaign id and
            // the common fields added below.
            JSONObject pendingDetails = this.findPendingByCampaign(campaignId);
            if (pendingDetails != null) {
                try {
                    price = Double.parseDouble(pendingDetails.optString("price"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                eventMetaData.put(MetricsTracker.EventField.price.toString(), price);
                eventMetaData.put(MetricsTracker.EventField.type.toString(), pendingDetails.optString("type"));
                eventMetaData
                        .put(MetricsTracker.EventField.productid.toString(), pendingDetails.optString("appStoreProductId"));
                eventMetaData.put(MetricsTracker.EventField.purchasedId.toString(), pendingDetails.optString("purchaseId"));
            }
        }

        // Country, operator id and test-user flag are added whichever branch ran.
        eventMetaData.put(MetricsTracker.EventField.country.toString(),
                settings.getStringValue(PreferenceHelper.PrefKey.COUNTRY_NAME, true));
        eventMetaData.put(MetricsTracker.EventField.operatorId.toString(),
                String.valueOf(settings.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));
        eventMetaData.put(MetricsTracker.EventField.isTestUser.toString(),
                settings.getBooleanValue(PreferenceHelper.PrefKey.IS_TEST_USER, true));

        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        // The MyData brand reports this as an OTP verification event; other brands report a plain
        // purchase request.
        if (BrandConfig.isMyData()) {
            Logger.info(TAG, "sendPurchaseOTPVerification => " + eventMetaData);
            tracker.trackEvent(MetricsTracker.EventType.PURCHASE_OTP_VERIFICATION, eventMetaData, EventTarget.All);
        } else {
            Logger.info(TAG, "sendOperatorPurchaseRequestEvent=> " + eventMetaData);
            tracker.trackEvent(MetricsTracker.EventType.PURCHASE_REQUEST, eventMetaData, EventTarget.All);
        }
    }

    /**
     * Request event built only from the product passed in, sent as PURCHASE_REQUEST whatever the
     * brand; startPurchase uses it on failure.
     */
    void sendMyDataPurchaseRequestEvent(int campaignId, Map<String, Object> eventMetaData,
            final CatalogData.Product product) {
        if (eventMetaData == null) {
            eventMetaData = new HashMap<String, Object>();
        }
        eventMetaData.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));

        if (product != null) {
            double price = 0.0;
            try {
                price = Double.parseDouble(product.price);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            eventMetaData.put(MetricsTracker.EventField.price.toString(), price);
            eventMetaData.put(MetricsTracker.EventField.type.toString(), product.recurring ? PurchaseType.RECURRING.name()
                    : PurchaseType.ONE_TIME);
            eventMetaData.put(MetricsTracker.EventField.productid.toString(), product.productId);
        }

        eventMetaData.put(MetricsTracker.EventField.country.toString(),
                settings.getStringValue(PreferenceHelper.PrefKey.COUNTRY_NAME, true));
        eventMetaData.put(MetricsTracker.EventField.operatorId.toString(),
                String.valueOf(settings.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));
        eventMetaData.put(MetricsTracker.EventField.isTestUser.toString(),
                settings.getBooleanValue(PreferenceHelper.PrefKey.IS_TEST_USER, true));

        Logger.info(TAG, "sendMyDataOperatorPurchaseRequestEvent => " + eventMetaData);
        MetricsTracker tracker = Injector.get(MetricsTracker.class);

        tracker.trackEvent(MetricsTracker.EventType.PURCHASE_REQUEST, eventMetaData, EventTarget.All);

    }

    /**
     * This will send purchase event on successful purchase after
     * verify/validate/response of purchased/valid/paid/completed.
     *
     * @param campaign
     */
    private void sendPurchaseSuccessEvent(CatalogData.Campaign campaign) {
        // Nothing is sent for a null campaign. Price, type and product id come from the campaign's
        // primary product, and the purchased id from the campaign, which verification sets just
        // before this call.
        if (campaign != null) {
            Map<String, Object> eventMetaData = new HashMap<String, Object>();
            eventMetaData.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaign.getId()));
            CatalogData.Product product = campaign.getPrimaryProduct();
            if (product != null) {
                eventMetaData.put(MetricsTracker.EventField.price.toString(), Double.parseDouble(product.price));
                eventMetaData.put(MetricsTracker.EventField.type.toString(),
                        (product.recurring ? PurchaseType.RECURRING : PurchaseType.ONE_TIME).name());
                eventMetaData.put(MetricsTracker.EventField.productid.toString(), product.productId);
                eventMetaData.put(MetricsTracker.EventField.purchasedId.toString(),
                        String.valueOf(campaign.getPurchaseId()));
            }
            eventMetaData.put(MetricsTracker.EventField.country.toString(),
                    settings.getStringValue(PreferenceHelper.PrefKey.COUNTRY_NAME, true));
            eventMetaData.put(MetricsTracker.EventField.operatorId.toString(),
                    String.valueOf(settings.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));
            eventMetaData.put(MetricsTracker.EventField.isTestUser.toString(),
                    settings.getBooleanValue(PreferenceHelper.PrefKey.IS_TEST_USER, true));

            Logger.info(TAG, "sendOperatorPurchaseSuccessEvent => " + eventMetaData);
            MetricsTracker tracker = Injector.get(MetricsTracker.class);
            tracker.trackEvent(MetricsTracker.EventType.PURCHASE_NEW_2, eventMetaData, EventTarget.All);
        }
    }

    /**
     * Needs the pending entry still present to include price, type, product id and purchase id;
     * unlike the request and success events, it carries no test-user flag.
     */
    private void sendPurchaseFailEvent(int campaignId, Map<String, Object> eventMetaData) {
        if (eventMetaData == null) {
            eventMetaData = new HashMap<String, Object>();
        }
        eventMetaData.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));

        JSONObject pendingDetails = this.findPendingByCampaign(campaignId);
        if (pendingDetails != null) {
            double price = 0.0;
            try {
                price = Double.parseDouble(pendingDetails.optString("price"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            eventMetaData.put(MetricsTracker.EventField.price.toString(), price);
            eventMetaData.put(MetricsTracker.EventField.type.toString(), pendingDetails.optString("type"));
            eventMetaData
                    .put(MetricsTracker.EventField.productid.toString(), pendingDetails.optString("appStoreProductId"));
            eventMetaData.put(MetricsTracker.EventField.purchasedId.toString(), pendingDetails.optString("purchaseId"));
        }
        eventMetaData.put(MetricsTracker.EventField.country.toString(),
                settings.getStringValue(PreferenceHelper.PrefKey.COUNTRY_NAME, true));
        eventMetaData.put(MetricsTracker.EventField.operatorId.toString(),
                String.valueOf(settings.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true)));

        Logger.info(TAG, "sendOperatorPurchaseFailEvent => " + eventMetaData);
        MetricsTracker tracker = Injector.get(MetricsTracker.class);

        tracker.trackEvent(MetricsTracker.EventType.PURCHASE_FAIL, eventMetaData, EventTarget.All);
    }

    /**
     * Send purchase status event
     *
     * @param campaignId
     * @param reason
     * @param status
     */
    private void sendPurchaseStatusEvent(int campaignId, String reason, TransactionState status) {
        // Sends nothing when the campaign has no pending entry, since product id and type come
        // only from that entry.
        JSONObject pendingDetails = this.findPendingByCampaign(campaignId);
        if (pendingDetails != null) {
            Map<String, Object> eventMetaData = new HashMap<String, Object>();
            MetricsTracker tracker = Injector.get(MetricsTracker.class);

            eventMetaData.put(MetricsTracker.EventField.campaignId.toString(), String.valueOf(campaignId));
            eventMetaData
                    .put(MetricsTracker.EventField.productid.toString(), pendingDetails.optString("appStoreProductId"));
            eventMetaData.put(MetricsTracker.EventField.type.toString(), pendingDetails.optString("type"));
            if (status != null) {
                eventMetaData.put(MetricsTracker.EventField.status.toString(), status.name());
            }
            if (!TextUtils.isEmpty(reason)) {
                eventMetaData.put(MetricsTracker.EventField.reason.toString(), reason);
            }
            Logger.info(TAG, "sendOperatorPurchaseStatusEvent => " + eventMetaData);
            tracker.trackEvent(MetricsTracker.EventType.PURCHASE_STATUS, eventMetaData, EventTarget.All);
        }
    }

    /**
     * Has no null checks of its own, so a null product throws at the first line, outside the try.
     * A failure while building or posting reports error -1 to the listener and sends a request
     * event with statusCode -1 and the exception message.
     */
    public void startPurchaseWithOtp(CatalogData.Campaign campaign, CatalogData.Product product, String otp) {
        String serviceId = product.productId;

        try {
            PurchaseValidateCallback handler = new PurchaseValidateCallback(this, null,
                    BaseFreewayApplication2.currentActivity == null ? null
                            : BaseFreewayApplication2.currentActivity.dialogManager,
                    BaseFreewayApplication2.currentActivity, false, campaign, product);

            JSONObject payload = buildPurchaseRequestWithOtp(campaign, serviceId, otp);
            WebApiClient.RequestConfig reqConfig = new WebApiClient.RequestConfig(settings, false, false);
            WebApiClient.postSubscribe(handler, payload, reqConfig, true);
        } catch (Exception e) {
            String message = e.getMessage();
            if (listener != null) {
                listener.onPurchaseError(campaign.getId(), -1, message);
            }
            Map<String, Object> eventMetaData = new HashMap<String, Object>();
            eventMetaData.put(MetricsTracker.EventField.statusCode.toString(), -1);
            eventMetaData.put(MetricsTracker.EventField.failureReason.toString(), e.getMessage());
            // fromClickEvent is true so the event uses the product passed in rather than a pending
            // entry.
            sendPurchaseRequestEvent(campaign.getId(), eventMetaData, true, product);
            e.printStackTrace();
        }
    }

    /**
     * Like buildPurchaseRequest, plus the otp field, added only for the MyData brand.
     */
    private JSONObject buildPurchaseRequestWithOtp(CatalogData.Campaign campaign, String serviceId, String code) {
        JSONObject request = new JSONObject();

        try {
            if (BrandConfig.isMyData()) {
                request.put("otp", code);
            }
            request.put("serviceId", serviceId);
            request.put("id", campaign.getId());
            request.put("token", this.settings.getString(PreferenceHelper.PrefKey.APP_AUTH_TOKEN));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }
}
