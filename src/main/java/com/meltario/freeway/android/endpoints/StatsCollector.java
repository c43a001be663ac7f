/*
 * Process-wide stats collection switch whose single, eagerly created instance keeps an enabled
 * flag and mirrors changes into VpnBase.
 */
package com.meltario.freeway.android.endpoints;

import app.core.util.LogFormatter;
import com.meltario.vpn.api.VpnBase;

public class StatsCollector {
    private static final StatsCollector instance = new StatsCollector();
    private static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "StatsCollectionManager");

    private boolean enabled;

    public static StatsCollector getInstance() {
        return instance;
    }

    public void disable() {
        this.enabled = false;
        VpnBase.setCollectorEnabled(false);
    }

    /**
     * Forwards to VpnBase only on a change; since the flag starts false, a first setEnabled(false)
     * is skipped, while disable() always forwards.
     */
    public void setEnabled(boolean collect) {
        if (this.enabled != collect) {
            this.enabled = collect;
            VpnBase.setCollectorEnabled(collect);
        }
    }
}
