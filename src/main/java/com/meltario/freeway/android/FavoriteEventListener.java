/*
 * Forwards each change of the favorite-state value to FavoriteQueueManager.handleResult, passing
 * along the current FavoriteRequest.
 */
package com.meltario.freeway.android;

import app.binding.Observables.Value;
import app.binding.Observables.ValueObserver;

class FavoriteEventListener extends ValueObserver<FavoriteAppsManager.FavoriteRequest> {

    final FavoriteQueueManager  manager;

    FavoriteEventListener(FavoriteQueueManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChanged(Value<FavoriteAppsManager.FavoriteRequest> val, Object... data) {
        FavoriteAppsManager.FavoriteRequest request = val.get();
        manager.handleResult(request);
    }
}
