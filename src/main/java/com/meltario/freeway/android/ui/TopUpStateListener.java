/*
 * Observes the catalog state and makes the top-up activity refresh everything when the state
 * becomes UI_UPDATE or AVAILABLE; all other states are ignored.
 */
package com.meltario.freeway.android.ui;

import app.binding.Observables;

import com.meltario.freeway.android.CatalogManager;

class TopUpStateListener extends Observables.ValueObserver<CatalogManager.CatalogState> {

    final TopUpActivity activity;

    TopUpStateListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Observables.Value<CatalogManager.CatalogState> observable, Object... params) {
        switch (observable.get()) {
            case UI_UPDATE:
            case AVAILABLE:
                activity.refreshAll();
                break;
            default:
                break;
        }
    }
}
