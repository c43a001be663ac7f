/*
 * Builds one instance of each SDK service when the injector module is configured and binds it
 * under its class, so these shared objects can then be looked up by class.
 */
package com.meltario.freewaysdk.android;

import android.content.Context;

import app.binding.Injector;
import net.jalvovia.client.HttpRequest;
import com.meltario.freewaysdk.android.base.AppPreferences;
import com.meltario.freewaysdk.android.base.DomainCacheManager;
import com.meltario.freewaysdk.android.base.NetworkMonitor;
import com.meltario.freewaysdk.android.base.NetworkSwitcher;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.web.HttpSocketFactory;

/**
 * Registers all the services required by the SDK components in the service container.
 *
 */
final class ServiceRegistrar extends Injector.Module<Injector.Component> {

    final Context context;

    ServiceRegistrar(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {

        Logger.info(Session.logTag, "");

        bind(HttpRequest.class, new HttpSocketFactory(), null);

        // Reads the static Session.eligibilityOverride and Session.appDataFlag at configure time,
        // so values set after configuration do not reach this manager.
        EligibilityManager manager = new EligibilityManager(context,Session.eligibilityOverride, Session.appDataFlag);
        bind(EligibilityManager.class, manager, null);

        PreferenceStore preferanceStore = new PreferenceStore(context);
        bind(PreferenceStore.class,preferanceStore,null);

        AppPreferences mAppPreferences = new AppPreferences(context);
        bind(AppPreferences.class,mAppPreferences,null);

        DomainCacheManager domainCacheManager = new DomainCacheManager();
        bind(DomainCacheManager.class,domainCacheManager,null);

        StatsManager statsManager = new StatsManager(context);
        bind(StatsManager.class, statsManager, null);

        NetworkMonitor networkMonitor = new NetworkMonitor(context);
        bind(NetworkMonitor.class,networkMonitor,null);

        ManifestEligibilityProcessor manifestEligibilityProcessor = new ManifestEligibilityProcessor();
        bind(ManifestEligibilityProcessor.class,manifestEligibilityProcessor,null);

        VerizonEligibilityHandler verizonEligibilityHandler = new VerizonEligibilityHandler();
        bind(VerizonEligibilityHandler.class,verizonEligibilityHandler,null);

        bind(NetworkSwitcher.class, new NetworkSwitcher(), null);

    }

}
