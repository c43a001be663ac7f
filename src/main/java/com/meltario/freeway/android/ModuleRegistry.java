/*
 * Registers the app's shared components with the Injector. configure binds each class to a single
 * instance that is created right there, most of them built with the Context from
 * AppContext.getContext().
 */
package com.meltario.freeway.android;

import app.binding.Injector;
import app.context.AppContext;
import net.jalvovia.client.HttpRequest;
import net.jalvovia.client.HttpSocketExecutor;
import net.jalvovia.client.NullHttpRequest;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.billing.OperatorBillingHelper;
import com.meltario.freeway.android.purchase.PurchaseHandler;

class ModuleRegistry extends Injector.Module<Injector.Component> {
    final BaseFreewayApplication2 host;
    ModuleRegistry(BaseFreewayApplication2 host) {
        this.host = host;
    }

    @Override
    protected void configure() {
        // Every instance is constructed eagerly here, in this order, so constructor side effects
        // happen during configure. For example, LocationClient builds its Google API client at
        // this point.
        bind(NotificationHelper.class, new NotificationHelper(AppContext.getContext()), null);
        bind(PreferenceCache.class, new PreferenceCache(AppContext.getContext()), null);
        bind(HistoryTracker.class, new HistoryTracker(AppContext.getContext()), null);
        // Only HttpRequest gets a non-null third argument, a NullHttpRequest; every other binding
        // passes null there.
        bind(HttpRequest.class, new HttpSocketExecutor(), new NullHttpRequest());
        bind(ImageLoader.class, new ImageLoader(), null);
        bind(MemoryCacheManager.class, new MemoryCacheManager(), null);
        bind(FreewaySDKManager.class, new FreewaySDKManager(AppContext.getContext()), null);
        bind(RewardTracker.class, new RewardTracker(), null);
        bind(CatalogManager.class, new CatalogManager(AppContext.getContext()), null);
        bind(FavoriteAppsManager.class, new FavoriteAppsManager(), null);
        bind(ClaimManager.class, new ClaimManager(), null);
        bind(SchedulerManager.class, new SchedulerManager(), null);
        bind(LocationHelper.class, new LocationHelper(AppContext.getContext()), null);
        // The single LocationClient bound here is the instance whose constructor registered it for
        // the API client's callbacks.
        bind(LocationClient.class, new LocationClient(AppContext.getContext()), null);
        bind(RewardStatusManager.class, new RewardStatusManager(), null);
        bind(TopUpStatusManager.class, new TopUpStatusManager(), null);
        bind(MetaDataManager.class, new MetaDataManager(AppContext.getContext()), null);
        bind(PendingIdTracker.class, new PendingIdTracker(), null);
        bind(DenominationManager.class, new DenominationManager(), null);
        bind(MetricsTracker.class, new MetricsTracker(), null);
        bind(CountrySupportTracker.class, new CountrySupportTracker(), null);
        bind(BranchCreditManager.class, new BranchCreditManager(AppContext.getContext()), null);
        bind(CounterEarningUploader.class, new CounterEarningUploader(), null);
        bind(UrlShortener.class, new UrlShortener(), null);
        bind(PurchaseHandler.class, new PurchaseHandler(), null);
        bind(OperatorBillingHelper.class, new OperatorBillingHelper(), null);
        bind(UsageSessionTracker.class, new UsageSessionTracker(AppContext.getContext()), null);
        bind(ConsumableProductManager.class, new ConsumableProductManager(AppContext.getContext()), null);
    }
}
