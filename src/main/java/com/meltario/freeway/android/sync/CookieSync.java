package com.meltario.freeway.android.sync;

import android.content.Context;

import app.context.AppContext;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.SubscriptionTracker;
import com.meltario.freeway.android.brand.BrandSubscriptionTracker;

public class CookieSync {

    /**
     * Does nothing without an app context. Carrier and MyData brands verify offers; other brands
     * schedule a subscription sync. forced is passed on unchanged.
     */
    public static void syncCookies(String forced) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        if (!BrandConfig.isCarrierBrand() && !BrandConfig.isMyData()) {
            SubscriptionTracker.getInstance(context).scheduleSync(forced);
        } else {
            BrandSubscriptionTracker.getInstance(context).verifyOffers(forced);
        }
    }
}
