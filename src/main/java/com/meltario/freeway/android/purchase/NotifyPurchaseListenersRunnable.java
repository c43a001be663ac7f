/*
 * Carries one consume outcome onto PurchaseHandler's thread and hands it to every registered
 * ConsumeListener in registration order.
 */
package com.meltario.freeway.android.purchase;

/**
 * if there are validation listener then execution will go inside each listener.
 */
class NotifyPurchaseListenersRunnable implements Runnable {
    private final PurchaseHandler handler;
    private final boolean success;
    private final String message;
    private final ConsumeResult purchase;

    NotifyPurchaseListenersRunnable(final PurchaseHandler handler, final boolean success,
                                    final String message, final ConsumeResult purchase){
        this.handler = handler;
        this.success = success;
        this.message = message;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        // Iterates the live purchaseListeners list, so a listener must not add or remove consume
        // listeners from inside onConsumeResult.
        for (final ConsumeListener lis : this.handler.purchaseListeners) {
            lis.onConsumeResult(this.success, this.message, this.purchase);
        }
    }

}
