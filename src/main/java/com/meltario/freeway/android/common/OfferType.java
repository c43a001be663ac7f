/*
 * Enumerates six offer categories, including in-app and web offers, rewards, top-ups and widgets.
 */
package com.meltario.freeway.android.common;

public enum OfferType {
    OFFERS,
    INAPP_OFFER,
    REWARDS,
    TOPUPS,
    WEB_OFFER,
    WIDGET;
}
