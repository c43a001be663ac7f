package com.meltario.freeway.android.common;

/**
 * Enumeration of Purchase type
 */
public enum PurchaseType {
    /**
     * Declaration order fixes ordinal(): RECURRING is 0 and ONE_TIME is 1.
     */
    RECURRING,
    ONE_TIME;
}
