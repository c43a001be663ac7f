package com.meltario.freeway.android.purchase;

import java.util.ArrayList;

/**
 * Delivers an inventory-query outcome to each inventory listener. message is null on success, as
 * InventoryFinishedListener sends it.
 */
class NotifyInventoryListenersRunnable implements Runnable {
    private final PurchaseHandler handler;
    private final boolean success;
    private final String message;

    NotifyInventoryListenersRunnable(final PurchaseHandler handler, final boolean success, final String message){
        this.handler = handler;
        this.success = success;
        this.message = message;
    }

    @Override
    public void run() {
        // A copy, since a listener may remove itself when it hears the result.
        for (final OperationListener lis : new ArrayList<>(this.handler.inventoryListeners)) {
            lis.onResult(this.success, this.message);
        }
    }

}
