package com.meltario.freeway.android.purchase;

/**
 * Callback for when work is done. Usually result of work is passed as a boolean
 */
public interface OperationListener {
    /**
     * PurchaseHandler hands implementations to notifyOperation, which posts their delivery to its
     * Handler.
     */
    void onResult(final boolean success, final String message);
}
