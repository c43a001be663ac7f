package com.meltario.freeway.android.routing;

import android.content.Context;

/**
 * No-operation controller.
 */
class NoopVpnController extends VpnController {
    @Override
    public void init(Context ctx) {
        // Deliberate no-op.
    }

    @Override
    public boolean isEnabled() {
        // Always reports the tunnel as off, whatever the supported state says.
        return false;
    }

    @Override
    public void refresh() {
        // Nothing to reflect - no tunnel here.
    }
}
