/*
 * Observer that hands each catalog state change straight to the launcher activity's
 * onFlyoutStateChanged, passing the observed value wrapper itself and ignoring any extra args.
 */
package com.meltario.freeway.android.ui;

import app.binding.Observables;

import com.meltario.freeway.android.CatalogManager;

class UpdateListener extends Observables.ValueObserver<CatalogManager.CatalogState> {
    final BaseLauncherActivity activity;

    UpdateListener(BaseLauncherActivity baseLauncherActivity) {
        this.activity = baseLauncherActivity;
    }

    @Override
    public void onChanged(Observables.Value<CatalogManager.CatalogState> value, Object... args) {
        this.activity.onFlyoutStateChanged(value);
    }
}
