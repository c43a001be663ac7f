package com.meltario.freeway.android.purchase;

import app.core.util.Logger;

/**
 * Handles the result of an asynchronous inventory query.
 */
class InventoryFinishedListener implements BillingHelper.OnQueryInventoryFinishedListener {
    private final PurchaseHandler handler;

    InventoryFinishedListener(final PurchaseHandler handler){
        this.handler = handler;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        Logger.info(PurchaseHandler.TAG, "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (this.handler.helper == null) {
            // A disposed helper is still reported to inventory listeners, as a failure, instead of
            // leaving them without a callback.
            this.handler.notifyInventoryListeners(false, "mHelper object is null");
            return;
        }

        // The inventory is stored even when the query failed, so findPurchase and consumeProduct
        // read whatever the helper handed back.
        this.handler.inventory = inventory;

        // Is it a failure?
        if (result.isFailure()) {
            this.handler.logError("Failed to query inventory: " + result);
            this.handler.notifyInventoryListeners(false, "Failed to query inventory: " + result);
            return;
        }

        this.handler.notifyInventoryListeners(true, null);
        Logger.info(PurchaseHandler.TAG, "Query inventory was successful.");
    }
}
