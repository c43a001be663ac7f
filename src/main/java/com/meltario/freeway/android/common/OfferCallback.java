/*
 * Callback for changes to an offer list, reported by index and offer id, plus a getter for the
 * implementer's offer ids.
 */
package com.meltario.freeway.android.common;

public interface OfferCallback {
    void onOffersUpdated(final int globalIndex, int offerId, final int numberBecameHidden);
    void onOfferItemUpdated(final int globalIndex, final boolean isAdded, final int position, int offerId);
    int[] getOfferIds();
}
