package com.meltario.freeway.android.purchase;

/**
 * Delivers the result of an operation to its listener.
 */
class NotifyOperationRunnable implements Runnable {
    private final PurchaseHandler handler;
    private final OperationListener listener;
    private final boolean success;
    private final String message;

    NotifyOperationRunnable(final PurchaseHandler handler, final OperationListener listener,
                            final boolean success, final String message) {
        this.handler = handler;
        this.listener = listener;
        this.success = success;
        this.message = message;
    }

    @Override
    public void run() {
        this.listener.onResult(this.success, this.message);
    }
}
