package com.meltario.freeway.android.ui.fragments;

import app.binding.Observables;
import com.meltario.freeway.android.CatalogManager;

class RefreshStateObserver extends Observables.ValueObserver<CatalogManager.CatalogState> {
  final BaseRefreshFragment owner;

  RefreshStateObserver(BaseRefreshFragment owner) {
    this.owner = owner;
  }

  /**
   * Every catalog state change stops the pull-to-refresh spinner. The layout stays null until
   * setupRefresh receives one.
   */
  @Override
  public void onChanged(Observables.Value<CatalogManager.CatalogState> state, Object... args) {
    if (owner.refreshLayout != null) {
      owner.refreshLayout.setRefreshing(false);
    }

    switch (state.get()) {
      case AVAILABLE:
        // A new catalogue: an offer list requests it again with its country, search and tab,
        // which ends in a UI_UPDATE and the list's onResult.
        if (owner instanceof OffersListFragment) {
          ((OffersListFragment) owner).resetSyncState();
        }
        break;
      case UI_UPDATE:
      case NO_CHANGE:
    }
  }
}
