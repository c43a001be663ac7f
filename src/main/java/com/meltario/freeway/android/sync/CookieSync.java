/*
 * Starts a subscription sync for the app context, passing the forced value through.
 * Carrier-billing or MyData brands use the billing-package tracker's verifyOffers, other brands
 * use scheduleSync, and nothing happens when no context is available.
 */
package com.meltario.freeway.android.sync;

import android.content.Context;

import app.context.AppContext;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.SubscriptionTracker;

public class CookieSync {

    public static void syncCookies(String forced) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        if (!BrandConfig.isCarrierBilling() && !BrandConfig.isMyData()) {
            SubscriptionTracker.getInstance(context).scheduleSync(forced);
        } else {
            com.meltario.freeway.android.billing.SubscriptionTracker.getInstance(context).verifyOffers(forced);
        }
    }
}
