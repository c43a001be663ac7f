/*
 * Watches the catalog state for the settings screen. When the catalog reports UI_UPDATE or
 * AVAILABLE, the fragment is not paused and offers are showing, it dismisses dialog 522,
 * unregisters itself and closes the right pane.
 */
package com.meltario.freeway.android.ui.fragments;

import app.binding.Observables;
import com.meltario.freeway.android.CatalogManager.CatalogState;
import com.meltario.freeway.android.ui.FreewayCategoryActivity;

class PhoneSettingsUpdateListener extends Observables.ValueObserver<CatalogState> {
    final PhoneSettingsFragment settingsFragment;

    PhoneSettingsUpdateListener(PhoneSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onChanged(Observables.Value<CatalogState> value, Object... extra) {
        // Any other state is ignored, and the listener stays registered.
        switch (value.get()) {
            case UI_UPDATE:
            case AVAILABLE:
                if (!settingsFragment.paused && settingsFragment.catalogManager.isShowingOffers()) {
                    settingsFragment.dialogHelper.dismissDialog(522);
                    // Removing settingsFragment.updateListener stops later notifications. This
                    // assumes that field holds this listener.
                    settingsFragment.catalogManager.catalogState.removeObserver(
                            settingsFragment.updateListener
                    );
                    ((FreewayCategoryActivity) settingsFragment.getActivity()).toggleRightPane();
                }
                break;
        }
    }
}
