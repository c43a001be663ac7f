package com.meltario.freeway.android.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import app.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (version 3 of its interface): binds it, checks that
 * billing is supported, lists the owned purchases, starts a purchase and consumes one. Results come
 * back to the listeners on the main thread; only one asynchronous operation runs at a time.
 * Receipts are verified by the server they are submitted to, not here.
 */
public class BillingHelper {
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_ERROR = 6;
    static final int RESULT_USER_CANCELLED = -1005;
    static final int RESULT_BAD_RESPONSE = -1002;
    static final int RESULT_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, ConsumeResult purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(ConsumeResult purchase, BillingResult result);
    }

    /** Thrown when an operation starts while another one is still running. */
    public static class AsyncOperationInProgressException extends Exception {
        AsyncOperationInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    boolean setupDone = false;
    private boolean disposed = false;
    IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    private int requestCode;
    private String purchasingItemType;
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void enableDebugLogging(boolean enable) {
        this.debugLogging = enable;
    }

    private void log(String message) {
        if (debugLogging) {
            Logger.info(PurchaseHandler.TAG, "BillingHelper: " + message);
        }
    }

    /** Binds the billing service; the listener hears whether billing can be used. */
    public void startSetup(final OnSetupFinishedListener listener) {
        if (setupDone) {
            throw new IllegalStateException("BillingHelper is already set up.");
        }
        log("Starting in-app billing setup.");
        serviceConnection = new BillingServiceConnection(listener);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    class BillingServiceConnection implements ServiceConnection {
        final OnSetupFinishedListener listener;

        BillingServiceConnection(OnSetupFinishedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (disposed) {
                return;
            }
            log("Billing service connected.");
            service = IInAppBillingService.Stub.asInterface(binder);
            int response = service.isBillingSupported(3, context.getPackageName(), "inapp");
            if (response != RESPONSE_OK) {
                listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                return;
            }
            setupDone = true;
            listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful."));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log("Billing service disconnected.");
            service = null;
        }
    }

    public void dispose() {
        log("Disposing.");
        setupDone = false;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        disposed = true;
        service = null;
        serviceConnection = null;
        purchaseListener = null;
    }

    private void checkReady(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("BillingHelper is not set up. Can't perform operation: " + operation);
        }
        if (service == null) {
            throw new IllegalStateException("IabHelper Service is null. Service not connected. Operation = " + operation);
        }
    }

    private synchronized void flagStartAsync(String operation) throws AsyncOperationInProgressException {
        if (asyncInProgress) {
            throw new AsyncOperationInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    private static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : (code == null ? RESPONSE_OK : RESULT_BAD_RESPONSE);
    }

    /** Lists the owned in-app products and subscriptions on a worker thread. */
    public void queryInventoryAsync(final OnQueryInventoryFinishedListener listener)
            throws AsyncOperationInProgressException {
        checkReady("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new QueryInventoryTask(listener)).start();
    }

    class QueryInventoryTask implements Runnable {
        final OnQueryInventoryFinishedListener listener;

        QueryInventoryTask(OnQueryInventoryFinishedListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            Inventory inventory = new Inventory();
            BillingResult result = new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
            for (String itemType : new String[] {"inapp", "subs"}) {
                int response = queryPurchases(inventory, itemType);
                if (response != RESPONSE_OK) {
                    result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
                    break;
                }
            }
            flagEndAsync();
            mainHandler.post(new QueryResultRunnable(listener, result, inventory));
        }
    }

    static class QueryResultRunnable implements Runnable {
        final OnQueryInventoryFinishedListener listener;
        final BillingResult result;
        final Inventory inventory;

        QueryResultRunnable(OnQueryInventoryFinishedListener listener, BillingResult result, Inventory inventory) {
            this.listener = listener;
            this.result = result;
            this.inventory = inventory;
        }

        @Override
        public void run() {
            listener.onQueryInventoryFinished(result, inventory);
        }
    }

    private int queryPurchases(Inventory inventory, String itemType) {
        String continueToken = null;
        do {
            IInAppBillingService current = service;
            if (current == null) {
                return RESPONSE_ERROR;
            }
            Bundle owned = current.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = responseCode(owned);
            if (response != RESPONSE_OK) {
                return response;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return RESULT_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                try {
                    inventory.addPurchase(new ConsumeResult(itemType, dataList.get(i), signatureList.get(i)));
                } catch (JSONException e) {
                    return RESULT_BAD_RESPONSE;
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return RESPONSE_OK;
    }

    /**
     * Asks the store to sell sku; its screen answers through the activity's onActivityResult, which
     * hands the result to handleActivityResult. oldSkus are the subscriptions the new one replaces.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
            int requestCode, OnPurchaseFinishedListener listener, String payload)
            throws AsyncOperationInProgressException {
        checkReady("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        Bundle buyIntent = (oldSkus == null || oldSkus.isEmpty())
                ? service.getBuyIntent(3, context.getPackageName(), sku, itemType, payload)
                : service.getBuyIntentToReplaceSkus(5, context.getPackageName(), oldSkus, sku, itemType, payload);
        int response = responseCode(buyIntent);
        if (response != RESPONSE_OK) {
            log("Unable to buy item, response: " + response);
            flagEndAsync();
            listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        this.purchasingItemType = itemType;
        try {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            this.purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(RESPONSE_ERROR, "Failed to send intent."), null);
        }
    }

    /** True when the result belongs to the purchase flow started here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }
        int response = responseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK && purchaseData != null && signature != null) {
            try {
                listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Success"),
                        new ConsumeResult(purchasingItemType, purchaseData, signature));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response == RESPONSE_OK ? RESULT_UNKNOWN_PURCHASE_RESPONSE : response,
                    "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(RESULT_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Consumes an owned in-app product on a worker thread, so that it can be bought again. */
    public void consumeAsync(ConsumeResult purchase, OnConsumeFinishedListener listener)
            throws AsyncOperationInProgressException {
        checkReady("consume");
        flagStartAsync("consume");
        new Thread(new ConsumeTask(purchase, listener)).start();
    }

    class ConsumeTask implements Runnable {
        final ConsumeResult purchase;
        final OnConsumeFinishedListener listener;

        ConsumeTask(ConsumeResult purchase, OnConsumeFinishedListener listener) {
            this.purchase = purchase;
            this.listener = listener;
        }

        @Override
        public void run() {
            BillingResult result;
            IInAppBillingService current = service;
            if (!"inapp".equals(purchase.getItemType())) {
                result = new BillingResult(RESPONSE_ERROR, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
            } else if (purchase.getToken() == null || purchase.getToken().length() == 0) {
                result = new BillingResult(RESPONSE_ERROR, "PurchaseInfo is missing token for sku: " + purchase.getSku());
            } else if (current == null) {
                result = new BillingResult(RESPONSE_ERROR, "Billing service not connected.");
            } else {
                int response = current.consumePurchase(3, context.getPackageName(), purchase.getToken());
                result = new BillingResult(response, response == RESPONSE_OK ? "Successful consume of sku " + purchase.getSku()
                        : "Error consuming sku " + purchase.getSku());
            }
            flagEndAsync();
            mainHandler.post(new ConsumeResultRunnable(listener, purchase, result));
        }
    }

    static class ConsumeResultRunnable implements Runnable {
        final OnConsumeFinishedListener listener;
        final ConsumeResult purchase;
        final BillingResult result;

        ConsumeResultRunnable(OnConsumeFinishedListener listener, ConsumeResult purchase, BillingResult result) {
            this.listener = listener;
            this.purchase = purchase;
            this.result = result;
        }

        @Override
        public void run() {
            listener.onConsumeFinished(purchase, result);
        }
    }
}
