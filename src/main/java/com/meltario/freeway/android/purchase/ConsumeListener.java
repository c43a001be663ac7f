package com.meltario.freeway.android.purchase;

/**
 * Hears how consuming a purchase through PurchaseHandler ended.
 */
public interface ConsumeListener {
    void onConsumeResult(boolean success, String message, ConsumeResult purchase);
}
