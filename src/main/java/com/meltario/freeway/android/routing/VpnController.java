/*
 * Holds one controller for the process: getInstance builds a NoopVpnController when
 * BrandConfig.isRoamfree() is true and an ActiveVpnController otherwise. Subclasses share two
 * last-seen flags, which ActiveVpnController.refresh compares with fresh state to decide when to
 * disconnect the tunnel.
 */
package com.meltario.freeway.android.routing;

import android.content.Context;

import app.binding.Injector;

import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.WeatherManager;

/**
 * VPN controller singleton.
 */

public abstract class VpnController {
    /**
     * The volatile field and the second null check under the lock let later callers skip locking
     * once an instance is published.
     */
    private static volatile VpnController instance;
    protected boolean lastConnected = false;
    protected boolean lastTunnelActive = false;
    protected WeatherManager state = WeatherManager.getInstance();
    protected CatalogManager catalogManager;
    protected FreewaySDKManager sdkManager;

    protected VpnController() {
        // Seeded from the current state, so the first refresh disconnects only if support changed
        // since construction; Injector bindings must already exist here.
        lastConnected = state.isWeatherSupported();
        catalogManager = Injector.get(CatalogManager.class);
        sdkManager = Injector.get(FreewaySDKManager.class);
    }

    public static VpnController getInstance() {
        if (instance == null) {
            synchronized (VpnController.class) {
                if (instance == null) {
                    if (BrandConfig.isRoamfree()) {
                        instance = new NoopVpnController();
                    } else {
                        instance = new ActiveVpnController();
                    }
                }
            }
        }
        return instance;
    }

    public abstract void init(Context ctx);

    public abstract boolean isEnabled();

    public abstract void refresh();
}
