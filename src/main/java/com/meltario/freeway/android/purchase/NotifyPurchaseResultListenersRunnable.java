/*
 * Carries one purchase-flow outcome, with the billing response code or -1 for locally detected
 * failures, to every PurchaseResultListener when PurchaseHandler's Handler runs it.
 */
package com.meltario.freeway.android.purchase;

class NotifyPurchaseResultListenersRunnable implements Runnable {
    private final PurchaseHandler handler;
    private final boolean success;
    private final String message;
    private final ConsumeResult purchase;
    private final int resultCode;

    NotifyPurchaseResultListenersRunnable(final PurchaseHandler handler, final boolean success, final String message,
                                          final ConsumeResult purchase, final int resultCode){
        this.handler = handler;
        this.success = success;
        this.message = message;
        this.purchase = purchase;
        this.resultCode = resultCode;
    }
    @Override
    public void run() {
        // Walks the live list, so listeners must not register or remove result listeners while
        // handling onPurchaseResult.
        for (final PurchaseResultListener lis : this.handler.purchaseResultListeners) {
            lis.onPurchaseResult(this.success, this.message, this.purchase, this.resultCode);
        }
    }

}
