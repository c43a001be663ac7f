package com.meltario.freeway.android.purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reports as owned, by product id.
 */
public class Inventory {
    private final Map<String, ConsumeResult> purchases = new HashMap<>();

    void addPurchase(ConsumeResult purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** The owned purchase of the product, or null. */
    public ConsumeResult getPurchase(String sku) {
        return purchases.get(sku);
    }
}
