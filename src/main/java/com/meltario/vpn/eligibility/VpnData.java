/*
 * Holds process-wide static VPN settings: endpoints, user name, mode values, feature flags and
 * several maps. Defaults come from the static initializer, and most fields have plain setters and
 * getters. The eligibility classes read the carrier, temporary and direct endpoints and the VPN
 * user to build connection parameters, and read isReimbursable and isSponsorFlag to choose a
 * sponsorship category. They also use localAddress to decide on a restart and call
 * notifyTokenExpired on a 401 response. The usage cache is the only field whose accesses hold the
 * shared lock object.
 */
package com.meltario.vpn.eligibility;

import android.os.Handler;

import com.meltario.vpn.ModeController;
import com.meltario.vpn.SessionSource;
import com.meltario.vpn.api.Task;
import com.meltario.vpn.cache.UsageEntry;

import app.context.AppContext;
import app.core.util.LogFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VpnData
{
    private static String appName;
    private static boolean authorized;
    private static boolean autoConnect;
    private static String carrierId;
    /**
     * Usage entries by string key; putCache and getCache touch it only while holding lock.
     */
    private static Map<String, UsageEntry> cache;
    private static int connectionMode;
    private static boolean connectedFlag;
    /**
     * Null until setExcludedUids is called; getExcludedUids returns this same array.
     */
    private static int[] excludedUids;
    /**
     * The integer-keyed maps start as empty HashMaps from the static initializer; the setters
     * replace a map with the caller's own instance, and the getters return that same instance.
     */
    private static Map<Integer, Boolean> flagMap;
    private static Map<Integer, String> hostNames;
    public static String localAddress;
    private static String managedSource;
    private static boolean paused;
    private static Map<Integer, Integer> portMap;
    private static boolean proxyEnabled;
    private static boolean reconnectEnabled;
    private static Map<Integer, Integer> routeMap;
    private static boolean sponsorFlag;
    private static boolean tunnelAllowed;
    public static String userToken;
    private static String vpnHost;
    private static String vpnPort;
    /**
     * Endpoint used by EligibilityManager for the manual override and for a MANIFEST_VERIFIED
     * state.
     */
    private static String carrierProxyHost = "proxy.carrier.example";
    private static String carrierProxyPort = "8080";
    private static boolean bypassEnabled;
    /**
     * Package-private so TokenExpiredTask can read it at the moment it runs.
     */
    static Task expiryListener;
    private static List<String> excludedApps;
    private static int activeMode;
    private static int pendingMode;
    private static int defaultPendingMode;
    private static boolean dnsEnabled;
    private static boolean debugMode;
    private static boolean tokenRefreshPending;
    private static boolean pollingEnabled;
    public static int connectTimeout;
    private static int retryCount;
    private static boolean managed;
    private static long lastUpdateTime;
    public static int lastErrorCode;
    public static int maxRetries;
    public static int readTimeout;
    public static int writeTimeout;
    public static Object lock;
    private static Map<Integer, Long> timestamps;
    /**
     * Temporary proxy endpoint, used by EligibilityManager when the server override flag is set.
     */
    private static String tmpProxyHost;
    private static String tmpProxyPort;
    protected static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "VpnDataAccessor");
    private static SessionSource currentServer;
    private static String vpnUser;
    private static Map<Integer, Integer> counters;
    public static int sessionTimeout;
    private static Map<Integer, Integer> policyMap;
    private static boolean legacyMode;
    private static Map<Integer, Integer> pendingMap;
    /**
     * Fetched once when the class loads; isReimbursable, isServiceMode and isStatusReady all
     * delegate to it.
     */
    private static ModeController stateHelper;
    private static boolean compressionEnabled;
    private static int retryDelay;
    private static int keepAliveInterval;

    static
    {
        autoConnect = true;
        tunnelAllowed = true;
        dnsEnabled = true;
        pollingEnabled = true;
        bypassEnabled = false;
        defaultPendingMode = 110;
        connectionMode = 0;
        activeMode = connectionMode;
        pendingMode = defaultPendingMode;
        debugMode = false;
        legacyMode = false;
        stateHelper = ModeController.getInstance();
        tokenRefreshPending = false;
        managed = false;
        retryCount = 0;
        maxRetries = 5;
        lock = new Object();
        excludedApps = new ArrayList<>();
        flagMap = new HashMap<>();
        portMap = new HashMap<>();
        routeMap = new HashMap<>();
        hostNames = new HashMap<>();
        policyMap = new HashMap<>();
        cache = new HashMap<>();
        pendingMap = new HashMap<>();
        timestamps = new HashMap<>();
        counters = new HashMap<>();
        sessionTimeout = 1800;
        connectTimeout = 10;
        readTimeout = 30;
        writeTimeout = 30;
        appName = "ExampleVPN";
        vpnHost = "vpn.service.example";
        vpnPort = "443";
        vpnUser = "test";
        tmpProxyHost = "tmpproxy.service.example";
        tmpProxyPort = "5555";
        lastErrorCode = -1;
    }

    public static void applyDefaults()
    {
        // Restores activeMode to the current connectionMode, not to 0: after setConnectionMode(2),
        // applyDefaults leaves activeMode at 2.
        pendingMode = defaultPendingMode;
        activeMode = connectionMode;
    }

    // HTTP CONNECT request for the VPN server
    public static String buildConnectRequest()
    {
        // The request target and the Host header use the same host:port value. With the default
        // port 443, the text is CONNECT host:443 HTTP/1.1, then a Host line with that value, the
        // X-Tf-Access header and a blank line that ends the header block.
        String target = getVpnHost() + ':' + getVpnPort();
        String host = getVpnHost() + ':' + getVpnPort();
        return "CONNECT " + target + " HTTP/1.1\nHost: " + host + '\n' + "X-Tf-Access: yes" + '\n' + '\n';
    }

    public static void clearExpiryListener()
    {
        // Clearing this before a posted TokenExpiredTask runs makes that task skip the listener.
        expiryListener = null;
    }

    /**
     * Returns null, not an empty array, when the route map is null or empty. Otherwise it returns
     * the keys in the map's iteration order, which a HashMap leaves unspecified; keys 5 and 7 give
     * a two-element array in either order.
     */
    public static int[] getRouteKeys()
    {
        Map<Integer, Integer> routes = routeMap;
        if (routes != null)
        {
            Set<Integer> keys = routes.keySet();
            int size = keys.size();
            if (size > 0)
            {
                int[] keyArray = new int[size];
                Iterator<Integer> iterator = keys.iterator();
                int index = 0;
                while (iterator.hasNext())
                {
                    keyArray[index] = iterator.next().intValue();
                    index++;
                }
                return keyArray;
            }
        }
        return null;
    }

    public static long getTimestamp(int key)
    {
        // Missing keys read as 0, so an unrecorded key and a stored 0 look the same.
        Long timestamp = timestamps.get(Integer.valueOf(key));
        return timestamp != null ? timestamp.longValue() : 0L;
    }

    public static boolean isManaged()
    {
        return managed;
    }

    public static boolean isPaused()
    {
        return paused;
    }

    public static boolean isReconnectEnabled()
    {
        return reconnectEnabled;
    }

    /**
     * Whether the native sink blocks the traffic of apps that are not sponsored.
     */
    public static void setReconnectEnabled(boolean enabled)
    {
        reconnectEnabled = enabled;
    }

    public static void notifyTokenExpired()
    {
        // Returns at once; TokenExpiredTask runs later on the main thread, whichever thread called
        // this, including the verifier's executor thread.
        new Handler(AppContext.getContext().getMainLooper()).post(new TokenExpiredTask());
    }

    // merges the given entries into the cache; null clears it
    public static void putCache(Map<String, UsageEntry> entries)
    {
        synchronized (lock)
        {
            if (entries != null)
            {
                // Existing keys are overwritten and absent ones kept: {a=1, b=2} merged with {b=3,
                // c=4} becomes {a=1, b=3, c=4}, and an empty map changes nothing.
                Iterator<String> iterator = entries.keySet().iterator();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    cache.put(key, entries.get(key));
                }
            }
            else
            {
                cache.clear();
            }
        }
    }

    public static void putTimestamp(int key, long timestamp)
    {
        timestamps.put(Integer.valueOf(key), Long.valueOf(timestamp));
    }

    public static void resetMaps()
    {
        // Replaces both maps with new empty ones instead of clearing them, so getTimestamp returns
        // 0 for every key until putTimestamp is called again.
        counters = new HashMap<>();
        timestamps = new HashMap<>();
    }

    public static void setAppName(String name)
    {
        appName = name;
    }

    public static void setAutoConnect(boolean enabled)
    {
        autoConnect = enabled;
    }

    public static void setBypassEnabled(boolean enabled)
    {
        bypassEnabled = enabled;
    }

    public static void setCarrierId(String id)
    {
        carrierId = id;
    }

    public static void setCompressionEnabled(boolean enabled)
    {
        compressionEnabled = enabled;
    }

    public static void setConnected(boolean connected)
    {
        connectedFlag = connected;
    }

    public static void setConnectionMode(int mode)
    {
        // Changes only connectionMode; activeMode follows it only after applyDefaults.
        connectionMode = mode;
    }

    public static void setActiveMode(int mode)
    {
        activeMode = mode;
    }

    public static void setDnsEnabled(boolean enabled)
    {
        dnsEnabled = enabled;
    }

    public static void setExcludedApps(List<String> apps)
    {
        // Keeps the caller's list itself, so later changes by the caller show through
        // getExcludedApps.
        excludedApps = apps;
    }

    public static void setExcludedUids(List<Integer> uids)
    {
        // Copies into a new int array, so later changes to the list do not reach it; null gives
        // null, and a null element fails with NullPointerException on unboxing.
        int[] uidArray;
        if (uids != null)
        {
            int size = uids.size();
            uidArray = new int[size];
            for (int index = 0; index < size; index++)
                uidArray[index] = uids.get(index).intValue();
        }
        else
        {
            uidArray = null;
        }
        excludedUids = uidArray;
    }

    public static void setExpiryListener(Task listener)
    {
        expiryListener = listener;
    }

    public static void setFlagMap(Map<Integer, Boolean> map)
    {
        flagMap = map;
    }

    public static void setHostNames(Map<Integer, String> map)
    {
        hostNames = map;
    }

    public static void setLastUpdateTime(long time)
    {
        lastUpdateTime = time;
    }

    public static void setLocalAddress(String address)
    {
        // A non-null address lets EligibilityManager.applyVerificationFlag restart the eligibility
        // check.
        localAddress = address;
    }

    public static void setManaged(String source, boolean isManaged)
    {
        // Stores the flag and its source together; getManagedSource returns the source even when
        // the flag is false.
        managed = isManaged;
        managedSource = source;
    }

    public static void setPaused(boolean isPaused)
    {
        paused = isPaused;
    }

    public static void setPendingMode(int mode)
    {
        // Overrides pendingMode until the next applyDefaults.
        pendingMode = mode;
    }

    public static void setPolicyMap(Map<Integer, Integer> map)
    {
        policyMap = map;
    }

    public static void setPortMap(Map<Integer, Integer> map)
    {
        portMap = map;
    }

    public static void setProxyEnabled(boolean enabled)
    {
        proxyEnabled = enabled;
    }

    public static void setRetryCount(int count)
    {
        retryCount = count;
    }

    public static void setRetryDelay(int delay)
    {
        retryDelay = delay;
    }

    public static void setKeepAliveInterval(int interval)
    {
        keepAliveInterval = interval;
    }

    public static void setRouteMap(Map<Integer, Integer> map)
    {
        routeMap = map;
    }

    public static void setSponsorFlag(boolean flag)
    {
        // Read when roaming on a reimbursable mobile network: true keeps the category at
        // REIMBURSEMENT, and false gives NONREIMBURSEMENT.
        sponsorFlag = flag;
    }

    public static void setSponsored(boolean sponsored)
    {
        // Writes authorized, the field that isSponsored returns.
        authorized = sponsored;
    }

    public static void setTokenRefreshPending(boolean pending)
    {
        tokenRefreshPending = pending;
    }

    public static void setVpnHost(String host)
    {
        // Also changes the CONNECT request from buildConnectRequest and the parameters used when
        // no override or verified manifest applies.
        vpnHost = host;
    }

    public static void setVpnPort(String port)
    {
        vpnPort = port;
    }

    public static void setVpnUser(String user)
    {
        // Must not be null once eligibility results are built, since EligibilityManager calls
        // getBytes on it for every ConnectionParams.
        vpnUser = user;
    }

    public static String getAppName()
    {
        return appName;
    }

    public static String getCarrierProxyHost()
    {
        return carrierProxyHost;
    }

    public static String getCarrierProxyPort()
    {
        return carrierProxyPort;
    }

    public static String getCarrierId()
    {
        return carrierId;
    }

    public static Map<String, UsageEntry> getCache()
    {
        // Returns the live cache map, not a copy; the lock is held only while the reference is
        // read.
        synchronized (lock)
        {
            return cache;
        }
    }

    public static int getConnectionMode()
    {
        return connectionMode;
    }

    public static SessionSource getCurrentServer()
    {
        return currentServer;
    }

    public static int getDefaultValue()
    {
        // Returns defaultPendingMode, the value applyDefaults restores pendingMode to.
        return defaultPendingMode;
    }

    public static int[] getExcludedUids()
    {
        return excludedUids;
    }

    public static Map<Integer, Boolean> getFlagMap()
    {
        return flagMap;
    }

    public static Map<Integer, String> getHostNames()
    {
        return hostNames;
    }

    public static int getLastErrorCode()
    {
        return lastErrorCode;
    }

    public static long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public static int getPendingMode()
    {
        return pendingMode;
    }

    public static Map<Integer, Integer> getPolicyMap()
    {
        return policyMap;
    }

    public static Map<Integer, Integer> getPortMap()
    {
        return portMap;
    }

    public static int getRetryCount()
    {
        return retryCount;
    }

    public static Map<Integer, Integer> getRouteMap()
    {
        return routeMap;
    }

    public static String getTmpProxyHost()
    {
        return tmpProxyHost;
    }

    public static String getTmpProxyPort()
    {
        return tmpProxyPort;
    }

    public static String getVpnHost()
    {
        return vpnHost;
    }

    public static String getVpnPort()
    {
        return vpnPort;
    }

    public static String getVpnUser()
    {
        return vpnUser;
    }

    public static List<String> getExcludedApps()
    {
        return excludedApps;
    }

    public static int getActiveMode()
    {
        return activeMode;
    }

    public static String getManagedSource()
    {
        return managedSource;
    }

    public static boolean isAutoConnect()
    {
        return autoConnect;
    }

    public static boolean isBypassEnabled()
    {
        return bypassEnabled;
    }

    public static boolean isConnected()
    {
        return connectedFlag;
    }

    public static boolean isDebugMode()
    {
        return debugMode;
    }

    public static boolean isDnsEnabled()
    {
        return dnsEnabled;
    }

    public static boolean isPollingEnabled()
    {
        return pollingEnabled;
    }

    public static boolean isProxyEnabled()
    {
        return proxyEnabled;
    }

    public static boolean isReimbursable()
    {
        // Makes the same call as isServiceMode, so the two always agree; EligibilityManager
        // consults it on mobile networks, where false gives NONSPONSORED.
        return stateHelper.isDataflex();
    }

    public static boolean isSponsored()
    {
        return authorized;
    }

    public static boolean isSponsorFlag()
    {
        return sponsorFlag;
    }

    /**
     * Ready means the FREEWAY product: stats go through StatsUploadManager to setUsageStats.
     */
    public static boolean isStatusReady()
    {
        return stateHelper.isFreeway();
    }

    /**
     * The DATAFLEX product: stats go through StatsUploadManager2 to setNativeUsage.
     */
    public static boolean isServiceMode()
    {
        return stateHelper.isDataflex();
    }

    public static boolean isTokenRefreshPending()
    {
        return tokenRefreshPending;
    }

    public static boolean isTunnelAllowed()
    {
        return tunnelAllowed;
    }
}
