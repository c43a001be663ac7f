package com.meltario.freeway.android.endpoints;

import com.meltario.freeway.android.common.OfferType;

// Switch case indices for the OfferType constants
class ProductTypeSwitchMap {
    /**
     * Indexed by OfferType ordinal; a slot left at 0 means that constant has no case.
     */
    static final int[] PRODUCT_TYPE_CASES = new int[OfferType.values().length];

    static {
        // Each assignment is guarded so the table still loads if a constant is absent from
        // OfferType at runtime.
        try {
            PRODUCT_TYPE_CASES[OfferType.WEB_OFFER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PRODUCT_TYPE_CASES[OfferType.OFFERS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PRODUCT_TYPE_CASES[OfferType.REWARDS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PRODUCT_TYPE_CASES[OfferType.INAPP_OFFER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            PRODUCT_TYPE_CASES[OfferType.TOPUPS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
