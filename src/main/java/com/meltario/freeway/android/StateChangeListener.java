package com.meltario.freeway.android;

import app.binding.Observables;

class StateChangeListener extends Observables.ValueObserver<CatalogManager.CatalogState> {

    final SponsoredUsageHandler owner;

    StateChangeListener(SponsoredUsageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Observables.Value<CatalogManager.CatalogState> observable, Object... data) {
        // Only AVAILABLE and UI_UPDATE set the owner's listener on catalogState and schedule a
        // load. Every other state is ignored.
        switch (observable.get()) {
            case AVAILABLE:
            case UI_UPDATE:
                owner.provider.catalogState.set(owner.listener);
                owner.scheduleLoad();
                break;
            default:
                break;
        }
    }
}
