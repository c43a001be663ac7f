/*
 * Catalog refresh callback. When a refresh finishes, it removes the fragment's vpnStateListener
 * from the catalog manager, then restarts the usage session tracker by shutting it down and
 * resuming it.
 */
package com.meltario.freeway.android.ui.settings;

import app.binding.Injector;
import com.meltario.freeway.android.UsageSessionTracker;
import com.meltario.freeway.android.CatalogManager;

class ConnectionListener implements CatalogManager.RefreshListener {

    final BaseSettingsFragment fragment;

    ConnectionListener(BaseSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefreshed(boolean refreshed) {
        fragment.catalogManager.removeRefreshCallback(fragment.vpnStateListener);
        UsageSessionTracker tracker = Injector.get(UsageSessionTracker.class);
        tracker.shutdown();
        tracker.resume();
    }
}
