package com.meltario.freeway.android;

import app.binding.Observables;

class StateChangeListener extends Observables.ValueObserver<CatalogManager.CatalogState> {

    final SponsoredUsageHandler owner;

    StateChangeListener(SponsoredUsageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Observables.Value<CatalogManager.CatalogState> observable, Object... data) {
        // Only AVAILABLE and UI_UPDATE remove the owner's listener from catalogState and schedule
        // a load. Every other state is ignored.
        switch (observable.get()) {
            case AVAILABLE:
            case UI_UPDATE:
                owner.provider.catalogState.removeObserver(owner.listener);
                owner.scheduleLoad();
                break;
            default:
                break;
        }
    }
}
