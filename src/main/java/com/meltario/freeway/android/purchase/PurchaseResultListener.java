package com.meltario.freeway.android.purchase;

/**
 * Hears how a purchase flow started by PurchaseHandler ended. responseCode is the store's response,
 * or -1 when the flow never started.
 */
public interface PurchaseResultListener {
    void onPurchaseResult(boolean success, String message, ConsumeResult purchase, int responseCode);
}
