/*
 * Turns the billing helper's purchase-flow callback into one notifyPurchaseResultListeners call,
 * always passing the helper's response code with a success flag and message.
 */
package com.meltario.freeway.android.purchase;

import app.core.util.Logger;

/**
 * Handles the result of a purchase flow.
 */
class PurchaseFinishedListener implements BillingHelper.OnPurchaseFinishedListener {
    private final PurchaseHandler handler;

    PurchaseFinishedListener(final PurchaseHandler handler){
        this.handler = handler;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, ConsumeResult purchase) {
        Logger.info(PurchaseHandler.TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        // If we were disposed of in the meantime, quit.
        if (this.handler.helper == null) {
            // A null helper means release() ran before the result arrived, so even a successful
            // purchase is reported as a failure.
            this.handler.notifyPurchaseResultListeners(false, "mHelper object is null", purchase, result.getResponse());
            return;
        }
        if (result.isFailure()) {
            this.handler.notifyPurchaseResultListeners(false, "" + result.getMessage(), purchase, result.getResponse());
            return;
        }

        Logger.info(PurchaseHandler.TAG, "Purchase successful.");

        // Success carries the fixed message "success" rather than the helper's own text.
        this.handler.notifyPurchaseResultListeners(true, "success", purchase, result.getResponse());
    }
}
