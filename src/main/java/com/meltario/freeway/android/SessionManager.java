/*
 * Singleton holding the active campaign's VPN settings. connect takes the protocol from the
 * campaign's first content id and the port from its id, and pushes both to VpnBase. It also builds
 * a UsageEntry from the stored server time, the campaign's end time and its usage limit, then
 * tells CatalogManager the catalog is available. stop and reset restore the defaults.
 */
package com.meltario.freeway.android;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.cache.UsageEntry;

public class SessionManager {

    /**
     * Created when the class loads, which also runs VpnBase.initialize(0) once.
     */
    private static final SessionManager instance = new SessionManager();
    private static final String logTag = LogFormatter.formatMessage(LogModule.SPON_LIB, "WebAppSession");

    private PreferenceHelper    preferences = Injector.get(PreferenceHelper.class);
    private CatalogManager      catalog = Injector.get(CatalogManager.class);

    /**
     * Defaults that reset restores: protocol 0 and port 110.
     */
    private int protocol = 0;
    private int port = 110;
    private UsageEntry vpnSession;

    private Campaign    campaign;

    public static SessionManager getInstance() {
        return instance;
    }

    private SessionManager() {
        VpnBase.initialize(0);
    }

    /**
     * Skips the session refresh when Injector yields null.
     */
    private void resetDependents() {
        FreewaySDKManager sdkManager = Injector.get(FreewaySDKManager.class);
        if (sdkManager != null) {
            sdkManager.refreshSession();
        }
    }

    public int getPort() {
        return this.port;
    }

    public String getProtocol() {
        return String.valueOf(protocol);
    }

    public UsageEntry getVpnSession() { return this.vpnSession;}

    /**
     * A session counts as connected exactly while a campaign is held.
     */
    public boolean isConnected() {
        return (campaign != null);
    }

    public void reset() {
        this.port = 110;
        this.protocol = 0;
        this.campaign = null;

        resetDependents();
        VpnBase.resetVpnSession();
    }

    /**
     * Acts only when a campaign is set. vpnSession is cleared here, not in reset, so reset alone
     * keeps the old UsageEntry.
     */
    public void stop() {
        if (this.campaign != null) {
            reset();
            this.vpnSession = null;

            catalog.notifyAvailable();
        }
    }

    /**
     * Example: a campaign with id 42 and first content id 3 gives port 42 and protocol 3. A null
     * campaign acts as reset and leaves vpnSession unchanged.
     */
    public void connect(Campaign campaign) {
        if (campaign != null) {
            this.campaign = campaign;
            this.protocol = this.campaign.getFirstContentId();
            this.port = this.campaign.getId();
            resetDependents();
            VpnBase.setProtocol(protocol);
            VpnBase.setPort(port);
            long serverTime = preferences.getLong(PrefKey.CURRENT_SERVER_TIME, true);
            vpnSession = new UsageEntry(protocol, port, serverTime, campaign.getEndMillis(), campaign.getUsageLimit());

            catalog.notifyAvailable();
        } else {
            reset();
        }
    }

}
