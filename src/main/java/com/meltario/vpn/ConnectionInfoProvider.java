package com.meltario.vpn;

import com.meltario.vpn.cache.UsageEntry;

/** Provides the usage entry of a connection. */
public interface ConnectionInfoProvider {
    /**
     * Returns the usage entry recorded for the app with the given uid, or null.
     */
    UsageEntry getUsageForUid(int uid);
}
