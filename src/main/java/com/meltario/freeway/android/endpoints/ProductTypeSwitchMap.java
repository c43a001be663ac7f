package com.meltario.freeway.android.endpoints;

import com.meltario.freeway.android.products.ProductType;

// Switch case indices for the ProductType constants
class ProductTypeSwitchMap {
    /**
     * Indexed by ProductType ordinal; a slot left at 0 means that constant has no case.
     */
    static final int[] PRODUCT_TYPE_CASES = new int[ProductType.values().length];

    static {
        // Each assignment is guarded so the table still loads if a constant is absent from
        // ProductType at runtime.
        try {
            PRODUCT_TYPE_CASES[ProductType.WEB_OFFER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PRODUCT_TYPE_CASES[ProductType.OFFERS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PRODUCT_TYPE_CASES[ProductType.REWARDS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PRODUCT_TYPE_CASES[ProductType.INAPP_OFFER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            PRODUCT_TYPE_CASES[ProductType.TOPUPS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
