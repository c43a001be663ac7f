package com.meltario.vpn.cache;

import android.content.Context;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.vpn.eligibility.VpnData;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the bytes that sponsored apps use, per campaign and content, for the current user. The
 * counts live in UsagePrefs as one JSON object per user token, {"<campaignId>_<contentId>":bytes},
 * and every report is passed on to the registered UsageListeners.
 */
public class UsageTracker implements Injector.Component {

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "UsageTracker");
    private static final Set<UsageListener> listeners = new CopyOnWriteArraySet<UsageListener>();
    private static final Object lock = new Object();
    private static Context context;
    /** The counts of usageUser; reloaded whenever the user token differs. */
    private static JSONObject usage = new JSONObject();
    private static String usageUser;

    public UsageTracker(Context context) {
        UsageTracker.context = context.getApplicationContext();
    }

    @Override
    public void initialize() {
        loadUsageFromPrefs();
    }

    public static void addListener(UsageListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(UsageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the counts of the current user token.
     */
    public static void loadUsageFromPrefs() {
        synchronized (lock) {
            Context current = getContext();
            usageUser = VpnData.userToken;
            usage = new JSONObject();
            if (current == null) {
                return;
            }
            String stored = UsagePrefs.getInstance(current).getString(usageKey());
            if (stored != null) {
                try {
                    usage = new JSONObject(stored);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
            Logger.info(TAG, "usage loaded for " + usageUser + ": " + usage);
        }
    }

    /**
     * Clears the counts of the current user.
     */
    public static void init(Context context) {
        synchronized (lock) {
            UsageTracker.context = context.getApplicationContext();
            usageUser = VpnData.userToken;
            usage = new JSONObject();
            save();
        }
    }

    /**
     * The bytes counted for the content of the campaign, 0 when none were.
     */
    public static long getStoredUsage(Context context, int campaignId, int contentId) {
        synchronized (lock) {
            if (UsageTracker.context == null) {
                UsageTracker.context = context.getApplicationContext();
            }
            ensureLoaded();
            return usage.optLong(campaignId + "_" + contentId);
        }
    }

    /**
     * The counted bytes (isMeasuredValue) or those the server has acknowledged for the campaign,
     * no more than userLimit; a userLimit of -1 sets no cap.
     */
    public static long capUsage(Context context, int campaignId, long userLimit, int contentId,
                                boolean isMeasuredValue) {
        long value = isMeasuredValue ? getStoredUsage(context, campaignId, contentId)
                : UsagePrefs.getInstance(context).getLong(VpnData.userToken + "_server_" + campaignId);
        return (userLimit > -1 && value > userLimit) ? userLimit : value;
    }

    /**
     * Drops the counts of every content of the campaign.
     */
    public void onCampaignDeleted(int campaignId) {
        synchronized (lock) {
            ensureLoaded();
            String prefix = campaignId + "_";
            Iterator<String> keys = usage.keys();
            while (keys.hasNext()) {
                if (keys.next().startsWith(prefix)) {
                    keys.remove();
                }
            }
            save();
        }
    }

    /**
     * Adds the bytes of an app to its content and campaign, found through the route map (uid to
     * content) and the policy map (content to campaign). Bytes of a uid that is not a sponsored
     * app are not counted.
     */
    public void reportUsage(int uid, long bytes) {
        Map<Integer, Integer> routes = VpnData.getRouteMap();
        if (bytes <= 0 || routes == null || !routes.containsKey(uid)) {
            return;
        }
        int contentId = routes.get(uid);
        Map<Integer, Integer> policy = VpnData.getPolicyMap();
        int campaignId = (policy != null && policy.containsKey(contentId))
                ? policy.get(contentId) : VpnData.getDefaultValue();
        synchronized (lock) {
            ensureLoaded();
            String key = campaignId + "_" + contentId;
            try {
                usage.put(key, usage.optLong(key) + bytes);
            } catch (JSONException e) {
                Logger.logException(e);
                return;
            }
            save();
        }
        Map<Integer, String> hostNames = VpnData.getHostNames();
        String group = hostNames != null ? hostNames.get(uid) : null;
        for (UsageListener listener : listeners) {
            listener.onDataUpdated(group, contentId, bytes);
        }
    }

    private static Context getContext() {
        return context != null ? context : AppContext.getContext();
    }

    private static String usageKey() {
        return usageUser + "_usage";
    }

    private static void ensureLoaded() {
        String token = VpnData.userToken;
        if (usageUser == null ? token != null : !usageUser.equals(token)) {
            loadUsageFromPrefs();
        }
    }

    private static void save() {
        Context current = getContext();
        if (current != null) {
            UsagePrefs.getInstance(current).putString(usageKey(), usage.toString());
        }
    }
}
