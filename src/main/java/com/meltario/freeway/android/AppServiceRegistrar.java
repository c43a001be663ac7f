/*
 * Binds three shared objects by type when configure runs: a PreferenceHelper built from the held
 * application's context, a ConfigParamController, and a RequestFactory serving as
 * WebApiClient.RequestService.
 */
package com.meltario.freeway.android;

import app.binding.Injector;

import com.meltario.freeway.android.endpoints.WebApiClient;

class AppServiceRegistrar extends Injector.Module<Injector.Component> {
    final BaseFreewayApplication app;

    AppServiceRegistrar(BaseFreewayApplication application) {
        app = application;
    }

    @Override
    protected void configure() {
        bind(PreferenceHelper.class, new PreferenceHelper(app.getApplicationContext()), null);
        bind(ConfigParamController.class, new ConfigParamController(), null);
        bind(WebApiClient.RequestService.class, new RequestFactory(), null);
    }
}
