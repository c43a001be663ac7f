package com.meltario.freeway.android.purchase;

/**
 * Delivers an inventory-query outcome to each ConsumeCallback. message is null on success, as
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
        for (final ConsumeCallback lis : this.handler.inventoryListeners) {
            lis.onResult(this.success, this.message);
        }
    }

}
