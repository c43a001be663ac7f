/*
 * Keeps the resolved IP addresses of the API, ATT, CSP and Verizon proxy hosts, saves some of them
 * in the PreferenceStore and passes them to native code. initialize must run before start, because
 * start reads preferences through the fields that initialize sets. start loads the saved domains
 * and IPs, resolves them if there is no saved API IP, schedules a repeating refresh on a
 * single-thread scheduler, then hands the results to native code. Each refresh path runs in the
 * same order: resolve hosts (refreshEndpoints), save and send them (applyEndpoints), then tell the
 * EligibilityManager (notifyEligibility); updateCspProxy and updateVerizonProxy swap in new
 * domains at runtime.
 */
package com.meltario.freewaysdk.android.base;

import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.EligibilityManager;
import com.meltario.freewaysdk.android.utils.HostResolver;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;
import com.meltario.freewaysdk.android.web.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Helper class for managing server domain names and their corresponding IP addresses, and DNS lookups.
 */
public class DomainCacheManager implements Injector.Component {

    /**
     * Tag used for every log line of this class, built under the SDK_LIB module.
     */
    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB,
            Utils.decryptHexXor(""));
    /**
     * Map from host name to IP, created in initialize. normalizeResolvedIps re-resolves each key
     * in place, updateApiIps sends each entry to native code, and stop clears it; this class never
     * adds entries.
     */
    private Map<String, String> resolvedIps;
    private PreferenceStore preferences;
    private ScheduledExecutorService scheduler;
    /**
     * Handle of the current repeating RefreshTask. scheduleRefresh cancels it before creating a
     * new one, so at most one is pending; stop cancels it for good.
     */
    private ScheduledFuture<?> refreshFuture;
    private EligibilityManager eligibilityManager;
    /**
     * Current domains and IPs, replaced by loadEndpoints in start and then changed in place by the
     * refresh and update methods; any method that uses it needs start to have run first.
     */
    private ProxyEndpoints endpoints;

    /**
     * Chooses which hosts a refresh resolves, with ALL covering every host. Each constant also
     * carries a mutable port that is shared process-wide; this class sets it only for VERIZON, and
     * it stays 0 until then.
     */
    public enum SERVER_TYPE {
        ALL,
        CSP,
        ATT,
        API,
        SQUID,
        VERIZON;
        private int port;

        private void setPort(int port) {
            this.port = port;
        }

        private int getPort() {
            return this.port;
        }
    }

    /**
     * Mutable record of a domain and an IP for each proxy. Both null and empty strings appear as
     * "unset", and refreshEndpoints guards only against null.
     */
    public static class ProxyEndpoints {
        public final String apiDomain;
        public String cspDomain = "";
        public String attDomain = "";
        public String verizonDomain = "";
        public String cspIp = "";
        public String attIp = "";
        public String verizonIp = "";
        public String apiIp = "";

        /**
         * A null or empty apiDomain is stored as "", so hasApiDomain returns true for any instance
         * built here.
         */
        public ProxyEndpoints(String attDomain, String cspDomain, String apiDomain) {
            this.attDomain = attDomain;
            this.cspDomain = cspDomain;
            this.apiDomain = TextUtils.isEmpty(apiDomain) ? "" : apiDomain;
        }

        public boolean hasApiDomain() {
            return apiDomain != null;
        }

        /**
         * Only null counts as missing; a saved empty string counts as present, so start then skips
         * its first resolve.
         */
        public boolean hasApiIp() {
            return apiIp != null;
        }
    }

    /**
     * Runs on the scheduler thread once per period and does a full cycle for ALL: resolve, save
     * and send, then notify eligibility.
     */
    private final class RefreshTask implements Runnable {

        @Override
        public void run() {
            Logger.info(logTag, "");
            refreshEndpoints(SERVER_TYPE.ALL);
            applyEndpoints(SERVER_TYPE.ALL);
            notifyEligibility(SERVER_TYPE.ALL);
        }
    }

    /**
     * The ATT and API domains come from ApiEndpoints, while the CSP domain and all IPs are the
     * last values saved in preferences. The CSP IP is read only when a CSP domain was saved, and
     * the Verizon domain stays "".
     */
    private ProxyEndpoints buildEndpoints() {
        ProxyEndpoints ep = new ProxyEndpoints(
                ApiEndpoints.getAttDomain(),
                this.preferences.getString(PreferenceStore.SettingKey.PREVIOUS_CSP_DOMAIN),
                ApiEndpoints.getApiDomain());

        ep.attIp = this.preferences.getString(PreferenceStore.SettingKey.ATT_PROXY_IP);
        ep.apiIp = this.preferences.getString(PreferenceStore.SettingKey.API_ENDPOINT_IP);
        if (ep.cspDomain != null) {
            ep.cspIp = this.preferences.getString(PreferenceStore.SettingKey.PREVIOUS_CSP_PROXY_ENDPOINT_IP);
        }
        return ep;
    }

    /**
     * Replaces endpoints with a fresh snapshot and reports whether an API domain exists; start
     * stops early on false.
     */
    private boolean loadEndpoints() {
        this.endpoints = buildEndpoints();
        return this.endpoints.hasApiDomain();
    }

    /**
     * Sends each cached host/IP pair to native code as an API host; applyEndpoints calls this as
     * its last step.
     */
    private void updateApiIps() {
        for (Map.Entry<String, String> entry : this.resolvedIps.entrySet()) {
            updateIP(SERVER_TYPE.API, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Re-resolves each cached host, and an empty or failed lookup keeps the old IP. Replacing the
     * value of a key that is already present is not a structural change to the HashMap, so the
     * iteration is not disturbed.
     */
    private void normalizeResolvedIps() {
        for (Map.Entry<String, String> entry : this.resolvedIps.entrySet()) {
            String resolvedValue = HostResolver.resolveHost(entry.getKey());
            if (!TextUtils.isEmpty(resolvedValue)) {
                this.resolvedIps.put(entry.getKey(), resolvedValue);
            }
        }
    }

    /**
     * Forces a refresh of the given type only when the LAST_DNS stamp is at least
     * SdkTimings.getHourMillis() old. For example, if that is 3600000 and the stamp is 5400000 ms
     * old, it refreshes, saves and sends, notifies, and returns true; a younger stamp returns
     * false and does nothing.
     */
    private boolean retryDNS(SERVER_TYPE type) {
        long lastSavedTime = this.preferences.getLong(PreferenceStore.SettingKey.LAST_DNS);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastSavedTime;
        boolean dnsRefreshed = false;
        if (diff >= SdkTimings.getHourMillis()) {
            scheduleRefresh(true, type);
            applyEndpoints(type);
            notifyEligibility(type);
            dnsRefreshed = true;
        }
        Logger.info(logTag, "", diff + "");
        Logger.info(logTag, "", dnsRefreshed + "");
        return dnsRefreshed;
    }

    /**
     * Called when the manager should start
     */
    public boolean start() {
        // Created before loadEndpoints, so the scheduler already exists for stop even when start
        // returns false below.
        this.scheduler = Executors.newScheduledThreadPool(1);

        if (!loadEndpoints()) {
            return false;
        }

        // With no saved API IP, resolve everything now instead of waiting for scheduleRefresh,
        // which may only schedule a later run.
        if (!this.endpoints.hasApiIp()) {
            refreshEndpoints(SERVER_TYPE.ALL);
        }

        // Not forced, so if the last full resolve is younger than one period, only the next run is
        // scheduled here.
        scheduleRefresh(false, SERVER_TYPE.ALL);
        applyEndpoints(SERVER_TYPE.ALL);
        notifyEligibility(SERVER_TYPE.ALL);
        return true;
    }

    /**
     * Takes the domain alone or as "host:port", and in the second form the parsed port replaces
     * cspPort: "host:8443" gives domain host and port 8443. A port that is not a number makes
     * parseInt throw NumberFormatException.
     */
    public void updateCspProxy(String newCspDomains, int cspPort) {
        if (TextUtils.isEmpty(newCspDomains)) {
            return;
        }

        String previousCspDomain = this.preferences.getString(PreferenceStore.SettingKey.PREVIOUS_CSP_DOMAIN);
        Logger.info(logTag, "", previousCspDomain);
        Logger.info(logTag, "", newCspDomains);
        int previousCspPort = this.preferences.getInt(PreferenceStore.SettingKey.PREVIOUS_CSP_PROXY_PORT);

        // A string with more than one colon is kept whole, along with the passed port.
        if (newCspDomains.contains(":")) {
            String[] atts = newCspDomains.split(":");
            if (atts.length == 2) {
                newCspDomains = atts[0];
                cspPort = Integer.parseInt(atts[1]);
            }
        }

        Logger.info(logTag, "", "previous Csp Port: " + previousCspPort + " , current Csp Port: " + cspPort);
        // The same domain (ignoring case) with the same port is treated as no change, so nothing
        // is resolved.
        if (newCspDomains.equalsIgnoreCase(previousCspDomain) && previousCspPort == cspPort) {
            return;
        }

        // Drops the IP saved for the previous domain.
        this.preferences.setString(PreferenceStore.SettingKey.PREVIOUS_CSP_PROXY_ENDPOINT_IP, null);
        this.endpoints.cspDomain = newCspDomains;
        // The port must be stored before applyEndpoints, which reads the CSP port back from
        // preferences.
        this.preferences.setInt(PreferenceStore.SettingKey.PREVIOUS_CSP_PROXY_PORT, cspPort);

        refreshEndpoints(SERVER_TYPE.CSP);
        applyEndpoints(SERVER_TYPE.CSP);
        notifyEligibility(SERVER_TYPE.CSP);

        // The domain is remembered only if it resolved. Saving null makes the next call compare
        // against null and try again, and buildEndpoints then loads no CSP domain.
        if (!TextUtils.isEmpty(this.endpoints.cspIp)) {
            this.preferences.setString(PreferenceStore.SettingKey.PREVIOUS_CSP_DOMAIN, newCspDomains);
        } else {
            this.preferences.setString(PreferenceStore.SettingKey.PREVIOUS_CSP_DOMAIN, null);
        }
    }

    /**
     * It is called when the manager should stop and release all existing resources.
     */
    public void stop() {
        if (this.resolvedIps != null) {
            this.resolvedIps.clear();
        }
        if (this.refreshFuture != null) {
            this.refreshFuture.cancel(true);
        }
        this.refreshFuture = null;
        // Needs start to have run, because the scheduler is created there; shutdownNow also
        // interrupts a refresh that is running.
        this.scheduler.shutdownNow();
    }

    /**
     * Ignores an empty domain or one that is unchanged (ignoring case). Otherwise it stores the
     * domain, sets the port on the shared VERIZON constant and resolves all hosts, not only
     * Verizon. It does not notify eligibility, and applyEndpoints saves nothing for Verizon.
     */
    public void updateVerizonProxy(String verizonProxyDomain, int verizonProxyPort) {
        Logger.info(logTag, "", "verizonProxyDomain : " + verizonProxyDomain + ", verizonProxy Port = " + verizonProxyPort);
        if (TextUtils.isEmpty(verizonProxyDomain)) {
            return;
        }

        if (verizonProxyDomain.equalsIgnoreCase(this.endpoints.verizonDomain)) {
            return;
        }

        this.endpoints.verizonIp = null;
        this.endpoints.verizonDomain = verizonProxyDomain;
        SERVER_TYPE.VERIZON.setPort(verizonProxyPort);
        Logger.info(logTag, "", "Updated verizon ip : " + this.endpoints.verizonIp);
        refreshEndpoints(SERVER_TYPE.ALL);
        applyEndpoints(SERVER_TYPE.ALL);
    }

    /**
     * Only ALL and CSP refreshes reach the EligibilityManager; any other type, or null, does
     * nothing.
     */
    private void notifyEligibility(SERVER_TYPE type) {
        if (type == SERVER_TYPE.ALL || type == SERVER_TYPE.CSP) {
            if (this.eligibilityManager != null) {
                this.eligibilityManager.updateVerizonDataOnEligibility();
            }
        }
    }

    /**
     * Resolves the hosts chosen by type into endpoints, but nothing is saved until applyEndpoints
     * runs. Only ALL updates the LAST_DNS stamp, which controls timing in scheduleRefresh and
     * retryDNS.
     */
    private void refreshEndpoints(SERVER_TYPE type) {
        switch (type) {
            case ALL:
                this.endpoints.apiIp = HostResolver.resolveHost(this.endpoints.apiDomain);
                this.endpoints.attIp = HostResolver.resolveHost(this.endpoints.attDomain);

                // The CSP domain can be null when none was saved in preferences.
                if (this.endpoints.cspDomain != null) {
                    this.endpoints.cspIp = HostResolver.resolveHost(this.endpoints.cspDomain, SERVER_TYPE.CSP);
                }

                if (this.endpoints.verizonDomain != null) {
                    this.endpoints.verizonIp = HostResolver.resolveHost(this.endpoints.verizonDomain);
                }

                this.preferences.setLong(PreferenceStore.SettingKey.LAST_DNS, System.currentTimeMillis());
                normalizeResolvedIps();
                break;
            case API:
                this.endpoints.apiIp = HostResolver.resolveHost(this.endpoints.apiDomain);
                normalizeResolvedIps();
                break;
            case ATT:
                this.endpoints.attIp = HostResolver.resolveHost(this.endpoints.attDomain);
                break;
            case CSP:
                this.endpoints.cspIp = HostResolver.resolveHost(this.endpoints.cspDomain, SERVER_TYPE.CSP);
                Logger.info(logTag, "", this.endpoints.cspIp + "");
                break;
            case VERIZON:
                if (this.endpoints.verizonDomain != null) {
                    this.endpoints.verizonIp = HostResolver.resolveHost(this.endpoints.verizonDomain);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels any pending refresh, then repeats RefreshTask every SdkTimings.getDayMillis(). When
     * not forced and the last full resolve is younger than one period, the first run waits only
     * for the time left: with a period of 86400000 and a stamp 36000000 ms old, it waits 50400000
     * ms. Otherwise it resolves type now and waits a full period.
     */
    private void scheduleRefresh(boolean force, SERVER_TYPE type) {
        if (this.refreshFuture != null) {
            this.refreshFuture.cancel(true);
        }

        this.refreshFuture = null;

        long lastSavedTime = this.preferences.getLong(PreferenceStore.SettingKey.LAST_DNS);
        long currentTime = System.currentTimeMillis();
        long refresh = SdkTimings.getDayMillis();
        long diff = currentTime - lastSavedTime;
        Logger.info(logTag, "", diff + "");

        if ((diff < refresh) && (!force)) {
            this.refreshFuture = this.scheduler.scheduleAtFixedRate(new RefreshTask(),
                    refresh - diff, refresh, TimeUnit.MILLISECONDS);
        } else {
            refreshEndpoints(type);
            // A forced call passes null, so notifyEligibility does nothing here, and retryDNS
            // notifies on its own afterwards.
            SERVER_TYPE eligibilityType = null;
            if (force) {
                eligibilityType = null;
            } else {
                eligibilityType = SERVER_TYPE.CSP;
            }

            notifyEligibility(eligibilityType);
            this.refreshFuture = this.scheduler.scheduleAtFixedRate(new RefreshTask(),
                    refresh, refresh, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Saves the API, CSP and ATT IPs, then sends every domain, IP and port to native code. The ATT
     * port is fixed at 8080, the CSP port comes from preferences, and the Verizon port comes from
     * the shared enum constant.
     */
    private void applyEndpoints(SERVER_TYPE type) {
        this.preferences.setString(PreferenceStore.SettingKey.API_ENDPOINT_IP, this.endpoints.apiIp);
        this.preferences.setString(PreferenceStore.SettingKey.PREVIOUS_CSP_PROXY_ENDPOINT_IP, this.endpoints.cspIp);
        this.preferences.setString(PreferenceStore.SettingKey.ATT_PROXY_IP, this.endpoints.attIp);
        int cspPort = this.preferences.getInt(PreferenceStore.SettingKey.PREVIOUS_CSP_PROXY_PORT);
        String data = String.format(
                "Api hostname = %s, Api hostIp = %s, " +
                        "Csp hostname = %s, Csp hostIp = %s, " +
                        "Csp port = %s, " +
                        "Att hostname = %s, Att hostIp = %s, " +
                        "Att port = %s, " +
                        "Verizon hostname = %s, Verizon hostIp = %s" +
                        ", Verizon port = %s",
                this.endpoints.apiDomain, this.endpoints.apiIp,
                this.endpoints.cspDomain, this.endpoints.cspIp,
                cspPort,
                this.endpoints.attDomain, this.endpoints.attIp,
                (short) 8080,
                this.endpoints.verizonDomain, this.endpoints.verizonIp, SERVER_TYPE.VERIZON.getPort());

        Logger.info(logTag, "", "nativeSetProxyEndPoint -> " + data);
        nativeSetProxyEndPoint(
                this.endpoints.apiDomain, this.endpoints.apiIp,
                this.endpoints.cspDomain, this.endpoints.cspIp, cspPort,
                this.endpoints.attDomain, this.endpoints.attIp, 8080,
                this.endpoints.verizonDomain, this.endpoints.verizonIp, SERVER_TYPE.VERIZON.getPort());
        updateApiIps();
    }

    /**
     * Injector hook that sets up the map and the collaborators; it must run before start.
     */
    @Override
    public void initialize() {
        this.resolvedIps = new HashMap<>();
        this.preferences = Injector.get(PreferenceStore.class);
        this.eligibilityManager = Injector.get(EligibilityManager.class);
    }

    private native void nativeSetProxyEndPoint(
            String apiHostname, String apiHostIp,
            String cspHostname, String cspHostIp, int cspPort,
            String attHostname, String attHostIp, int attPort,
            String verizonHostname, String verizonHostIp, int verizonPort);

    public native void updateIP(SERVER_TYPE type, String host, String newIp);
}
