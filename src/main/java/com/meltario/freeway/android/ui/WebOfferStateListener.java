/*
 * Reacts to catalog state changes for the web-view offer screen. On AVAILABLE or UI_UPDATE it
 * fetches the campaign by the activity's campaign id and stores it as the activity's offer. Only
 * when that offer passes isOfferValid does it call launchUsageLimitApp and then report an
 * impression with true. A null campaign leaves the previous offer in place, and other states are
 * ignored.
 */
package com.meltario.freeway.android.ui;

import app.binding.Observables.Value;
import app.binding.Observables.ValueObserver;
import com.meltario.freeway.android.CatalogManager.CatalogState;
import com.meltario.freeway.android.endpoints.CatalogData;

class WebOfferStateListener extends ValueObserver<CatalogState> {
    final WebViewOfferActivity activity;

    WebOfferStateListener(WebViewOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Value<CatalogState> value, Object... args) {
        switch (value.get()) {
            case AVAILABLE:
            case UI_UPDATE:
                CatalogData.Campaign campaign = this.activity.offerRepository.getCampaignById(this.activity.campaignId);
                if (campaign != null) {
                    // The campaign is stored before validation, so even an invalid campaign
                    // replaces the previous offer.
                    this.activity.offer = campaign;
                    if (this.activity.isOfferValid(this.activity.offer)) {
                        this.activity.launchUsageLimitApp();
                        this.activity.reportImpression(true);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
