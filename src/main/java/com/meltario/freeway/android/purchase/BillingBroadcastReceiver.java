package com.meltario.freeway.android.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's notice that the user's purchases changed.
 */
class BillingBroadcastReceiver extends BroadcastReceiver {
    static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    interface BroadcastListener {
        void onBroadcastReceived();
    }

    private final BroadcastListener listener;

    BillingBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }
}
