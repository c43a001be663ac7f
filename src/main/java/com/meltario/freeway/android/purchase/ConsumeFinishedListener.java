/*
 * Receives the billing helper's consume outcome and forwards it to PurchaseHandler's consume
 * listeners through notifyPurchaseListeners, which posts the delivery to the handler's thread.
 */
package com.meltario.freeway.android.purchase;

import app.core.util.Logger;

/**
 * Handles the result of consuming a purchase.
 */
class ConsumeFinishedListener implements BillingHelper.OnConsumeFinishedListener {
    private final PurchaseHandler handler;

    ConsumeFinishedListener(final PurchaseHandler handler){
        this.handler = handler;
    }

    @Override
    public void onConsumeFinished(ConsumeResult purchase, BillingResult result) {
        Logger.info(PurchaseHandler.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        // if we were disposed of in the meantime, quit.
        if (this.handler.helper == null) {
            // A null helper means release() has already disposed it, so listeners hear failure
            // with the purchase still attached.
            this.handler.notifyPurchaseListeners(false, "mHelper is null", purchase);
            return;
        }

        if (result.isSuccess()) {
            // Concatenating with "" turns a null message into the text "null" rather than passing
            // null to listeners.
            this.handler.notifyPurchaseListeners(true, "" + result.getMessage(), purchase);
            Logger.info(PurchaseHandler.TAG, "Consumption successful. Provisioning.");
        }
        else {
            this.handler.notifyPurchaseListeners(false, "" + result.getMessage(), purchase);
            Logger.info(PurchaseHandler.TAG, "Error while consuming: " + result);
        }
        Logger.info(PurchaseHandler.TAG, "End consumption flow.");
    }
}
