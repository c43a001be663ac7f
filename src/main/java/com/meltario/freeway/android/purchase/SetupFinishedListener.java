package com.meltario.freeway.android.purchase;

import android.content.IntentFilter;

import app.context.AppContext;
import app.core.util.Logger;

/**
 * Ends PurchaseHandler.setup: on success the helper counts as set up and shared once more, and the
 * store's purchases-updated notice is listened to; the caller's listener hears the outcome.
 */
class SetupFinishedListener implements BillingHelper.OnSetupFinishedListener {
    private final PurchaseHandler handler;
    private final OperationListener listener;

    SetupFinishedListener(final PurchaseHandler handler, final OperationListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Logger.info(PurchaseHandler.TAG, "Setup finished: " + result);
        if (!result.isSuccess()) {
            this.handler.logError("Problem setting up in-app billing: " + result);
            this.handler.notifyOperation(this.listener, false, "" + result.getMessage());
            return;
        }
        // Released in the meantime.
        if (this.handler.helper == null) {
            this.handler.notifyOperation(this.listener, false, "mHelper object is null");
            return;
        }
        this.handler.isSetUp = true;
        ++this.handler.referenceCount;
        if (this.handler.broadcastReceiver == null) {
            this.handler.broadcastReceiver = new BillingBroadcastReceiver(this.handler);
        }
        AppContext.getContext().registerReceiver(this.handler.broadcastReceiver,
                new IntentFilter(BillingBroadcastReceiver.ACTION));
        this.handler.notifyOperation(this.listener, true, "Initilization Success");
    }
}
