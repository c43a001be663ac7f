/*
 * Wraps a BillingHelper with setup, inventory, purchase and consume operations, and fans their
 * asynchronous results out to three listener lists. Repeated setup() calls made once the handler
 * is ready only raise referenceCount, and release() tears the helper down when that count reaches
 * zero. InventoryFinishedListener stores the queried inventory, which findPurchase and
 * consumeProduct then read, so a query must finish before consuming. Notifications are posted to a
 * Handler bound to the constructing thread, so listeners run later on that thread, not inside the
 * triggering call.
 */
package com.meltario.freeway.android.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.analytics.MetricsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for app purchase related operation.
 * It retrieve the available product from google play console and do purchase related operation.
 */
public class PurchaseHandler implements Injector.Component, BillingBroadcastReceiver.BroadcastListener {
    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "PurchaseHandler");
    boolean isSetUp = false;
    /**
     * Null before setup() and after release() disposes it; the finished listeners treat null as
     * disposed and report failure.
     */
    BillingHelper helper;
    /**
     * Holds the last inventory delivered by InventoryFinishedListener, even one from a failed
     * query, and stays null until the first query completes.
     */
    Inventory inventory;
    BillingBroadcastReceiver broadcastReceiver;

    /**
     * Unsynchronized lists read by the posted runnables on the Handler's thread; the add methods
     * skip duplicates, so each listener is told at most once per event.
     */
    List<PurchaseResultListener> purchaseResultListeners = new ArrayList<>();
    List<ConsumeListener> purchaseListeners = new ArrayList<>();
    List<OperationListener> inventoryListeners = new ArrayList<>();

    private Context context = null;
    /**
     * Counts extra setup() calls made while the handler is ready; release() decrements it only
     * while set up and tears down at zero.
     */
    int referenceCount = 0;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this object must be
     * created on a thread that has one.
     */
    private Handler handler = new Handler();

    @Override
    public void initialize() {
        // Intentionally blank
    }

    /**
     * Records an APP_CRASH metrics event whose errorMessage is serviceNullMessage; handleException
     * calls it just before reportError.
     */
    public void reportNullService() {
        final MetricsTracker metricsTracker = Injector.get(MetricsTracker.class);
        Map<String, Object> extraProperties = new HashMap<>();
        extraProperties.put(MetricsTracker.EventField.errorMessage.toString(), this.serviceNullMessage);
        metricsTracker.trackEvent(MetricsTracker.EventType.APP_CRASH, extraProperties);
    }

    /**
     * removes a listeners for purchase result from google.
     * @param listener listener to be removed
     */
    public void removePurchaseResultListener(final PurchaseResultListener listener) {
        if (this.purchaseResultListeners.contains(listener)) {
            this.purchaseResultListeners.remove(listener);
        }
    }

    /**
     * clean up all in app helper reference and de-register the receiver
     */
    public void release() {
        // With referenceCount 2, the first release leaves 1 and keeps the helper, and the second
        // reaches 0 and tears down. A release while not set up leaves the count alone and still
        // tears down if it is 0.
        if (this.isSetUp && this.helper != null) {
            --this.referenceCount;
        }
        if (this.referenceCount == 0) {
            this.isSetUp = false;
            Logger.info(PurchaseHandler.TAG, "cleanReferences helper.");
            if (this.broadcastReceiver != null) {
                try {
                    AppContext.getContext().unregisterReceiver(this.broadcastReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (this.helper != null) {
                this.helper.dispose();
                this.helper = null;
            }
        }
    }

    /**
     *
     * @return
     *          true if inAppHelper ready with initialization
     */
    public boolean isReady() {
        return (this.isSetUp && this.helper != null);
    }

    /**
     * queryInventory
     */
    public void queryInventory() {
        // Does nothing until setup has finished; the result arrives through inventoryListener,
        // which stores inventory and notifies inventory listeners.
        if (this.isSetUp) {
            try {
                this.helper.queryInventoryAsync(this.inventoryListener);
            } catch (final BillingHelper.AsyncOperationInProgressException ex) {
                // The helper runs one async operation at a time; on a clash this is only logged,
                // and inventory listeners hear nothing.
                logError("Error querying inventory. Another async operation in progress.");
            } catch (IllegalStateException e) {
                handleException(e);
            }
        }
    }

    /**
     * Returns purchased item from processed inventory for a given product ID. Returns null if item not previously purchased.
     *
     * @param id Product ID of the item.
     * @return ConsumeResult
     */
    public ConsumeResult findPurchase(final String id) {
        return (this.inventory != null) ? this.inventory.getPurchase(id) : null;
    }

    public void removePurchaseListener(final ConsumeListener listener) {
        if (this.purchaseListeners.contains(listener)) {
            this.purchaseListeners.remove(listener);
        }
    }

    public void removeInventoryListener(final OperationListener listener) {
        if (this.inventoryListeners.contains(listener)) {
            this.inventoryListeners.remove(listener);
        }
    }

    private void handleException(Throwable other) {
        if (other != null) {
            other.printStackTrace();
            // Only the helper's service-not-connected message triggers the metrics event and error
            // dialog; any other exception is only printed.
            if (!TextUtils.isEmpty(other.getMessage()) && other.getMessage().contains("IabHelper Service is null. Service not connected. Operation = ")) {
                reportNullService();
                reportError(other);
            }
        }
    }

    /**
     * adds a listeners for purchase result from google.
     * @param listener listener to be added
     */
    public void addPurchaseResultListener(final PurchaseResultListener listener) {
        if (!this.purchaseResultListeners.contains(listener)) {
            this.purchaseResultListeners.add(listener);
        }
    }

    public void addPurchaseListener(final ConsumeListener listener) {
        if (!this.purchaseListeners.contains(listener)) {
            this.purchaseListeners.add(listener);
        }
    }

    // We're being notified that data in the PlayStore has changed.
    // We can re-query the inventory.
    @Override
    public void onBroadcastReceived() {
        Logger.info(PurchaseHandler.TAG, "Received broadcast notification. Querying inventory.");
        try {
            // Goes through the same inventoryListener as queryInventory, so the cached inventory
            // is replaced and inventory listeners are notified.
            this.helper.queryInventoryAsync(this.inventoryListener);
        } catch (final BillingHelper.AsyncOperationInProgressException ex) {
            logError("Error querying inventory. Another async operation in progress.");
        } catch (IllegalStateException e) {
            handleException(e);
        }
    }

    /**
     * adds a listeners for purchase related inventory result from google.
     * @param listener listener to be added
     */
    public void addInventoryListener(final OperationListener listener) {
        if (!this.inventoryListeners.contains(listener)) {
            this.inventoryListeners.add(listener);
        }
    }

    /**
     * If there are validation listener then execution will go inside each listener.
     */
    void notifyOperation(final OperationListener listener, final boolean success, final String message) {
        if (listener != null) {
            // A null listener is skipped; otherwise the outcome is delivered later on the
            // Handler's thread.
            this.handler.post(new NotifyOperationRunnable(this, listener, success, message));
        }
    }

    /**
     * Created once per handler and passed to every inventory query, so all inventory results pass
     * through InventoryFinishedListener.
     */
    BillingHelper.OnQueryInventoryFinishedListener inventoryListener = new InventoryFinishedListener(PurchaseHandler.this);

    BillingHelper.OnPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(PurchaseHandler.this);

    BillingHelper.OnConsumeFinishedListener consumeListener = new ConsumeFinishedListener(this);

    public void setup(final Context context, final OperationListener listener) {
        if (this.helper != null && this.isSetUp) {
            // When the handler is already ready, the caller shares the existing helper: the count
            // rises and the listener still gets a posted success.
            ++this.referenceCount;
            notifyOperation(listener, true, "Initilization Success");
            return;
        }

        Logger.info(PurchaseHandler.TAG, "Creating IAB helper.");

        // A fresh helper is built whenever none exists or setup has not completed.
        this.helper = new BillingHelper(context, null);

        // enable debug logging
        this.helper.enableDebugLogging(true);

        Logger.info(PurchaseHandler.TAG, "Starting setup.");
        // isSetUp is set by SetupFinishedListener once the helper reports success.
        this.helper.startSetup(new SetupFinishedListener(PurchaseHandler.this, listener));
    }

    public void consumeProduct(final String productId) {
        // Only purchases in the cached inventory can be consumed; before a query completes, or for
        // a product not owned, listeners get a failure with a null purchase.
        final ConsumeResult purchase = (this.inventory != null) ? this.inventory.getPurchase(productId) : null;
        if (purchase != null) {
            try {
                this.helper.consumeAsync(purchase, this.consumeListener);
            } catch (final BillingHelper.AsyncOperationInProgressException ex) {
                notifyPurchaseListeners(false, "Error consuming item. Another async operation in progress.", purchase);
            } catch (IllegalStateException e) {
                // An IllegalStateException goes to handleException, and no consume listener is
                // notified.
                handleException(e);
            }
        } else {
            notifyPurchaseListeners(false, "No product found for this product id", (purchase));
        }
    }

    void logError(final String msg) {
        Logger.error(PurchaseHandler.TAG, "Error: " + msg);
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, List<String> skus, final boolean subscription, final String developerPayload) {
        Logger.info(PurchaseHandler.TAG, "Launching purchase flow for purchaseId : " + sku);
        if (this.helper != null) {
            try {
                // subscription selects the "subs" or "inapp" item type; the outcome comes back
                // through purchaseListener to PurchaseFinishedListener.
                this.helper.launchPurchaseFlow(activity, sku, subscription ? "subs" : "inapp", skus, 10001, PurchaseHandler.this.purchaseListener,
                        developerPayload);
            } catch (final BillingHelper.AsyncOperationInProgressException ex) {
                // Local failures report result code -1 and a null purchase, since the helper
                // produced no response.
                notifyPurchaseResultListeners(false, "" + ex.toString(), null, -1);
            } catch (IllegalStateException e) {
                handleException(e);
            }
        } else {
            notifyPurchaseResultListeners(false, "mHelper object is null", null, -1);
        }
    }

    private final String serviceNullMessage = "InAppBilling Service is null";

    public void reportError(Throwable error) {
        // Without a current activity no dialog is shown, though handleException has already logged
        // the metrics event.
        if (BaseFreewayApplication2.currentActivity != null) {
            final DialogHelper callback = BaseFreewayApplication2.getInstance().createStartScreen(BaseFreewayApplication2.currentActivity);
            BaseFreewayApplication2.currentActivity.runOnUiThread(new ServiceNullCrashRunnable(this, callback, error));
        }
    }

    public void launchPurchaseFlowWithoutSkus(final Activity activity, final String sku, final boolean subscription, final String developerPayload) {
        launchPurchaseFlow(activity, sku, null, subscription, developerPayload);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the activity result to the helper, which must exist: setup() has run and
        // release() has not disposed it.
        return this.helper.handleActivityResult(requestCode, resultCode, data);
    }

    void notifyPurchaseListeners(final boolean success, final String message, final ConsumeResult purchase) {
        // Skipped when nobody is registered; otherwise the runnable reads the list again when it
        // runs, so listeners added in between are included.
        if (this.purchaseListeners.size() > 0) {
            this.handler.post(new NotifyPurchaseListenersRunnable(this, success, message, purchase));
        }
    }

    void notifyPurchaseResultListeners(final boolean success, final String message, final ConsumeResult purchase, final int mCResultCode) {
        if (this.purchaseResultListeners.size() > 0) {
            this.handler.post(new NotifyPurchaseResultListenersRunnable(this, success, message, purchase, mCResultCode));
        }
    }

    void notifyInventoryListeners(boolean success, String result) {
        if (this.inventoryListeners.size() > 0) {
            this.handler.post(new NotifyInventoryListenersRunnable(this, success, result));
        }
    }
}
