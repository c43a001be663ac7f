/*
 * Binds three shared objects by type when configure runs: a RunningAppChecker and an
 * OfferNotificationManager, each built with the global AppContext rather than the held
 * application, and a ResponseParser registered as the CatalogManager2.CatalogListener.
 */
package com.meltario.freeway.android;

import app.binding.Injector;
import app.context.AppContext;

import com.meltario.freeway.backgroundtask.OfferNotificationManager;
import com.meltario.freeway.backgroundtask.RunningAppChecker;

class BackgroundServiceRegistrar extends Injector.Module<Injector.Component> {
    final BaseFreewayApplication app;

    BackgroundServiceRegistrar(BaseFreewayApplication application) {
        app = application;
    }

    @Override
    protected void configure() {
        bind(RunningAppChecker.class, new RunningAppChecker(AppContext.getContext()), null);
        bind(CatalogManager2.CatalogListener.class, new ResponseParser(), null);
        bind(OfferNotificationManager.class, new OfferNotificationManager(AppContext.getContext()), null);
    }
}
