/*
 * Turns invite URLs into short links. shortenInviteUrl starts a UrlShortenThread, which calls
 * resetIfNewMessage, getCachedUrl, buildInviteUrl and createDynamicLink in that order;
 * ShortLinkCompleteListener then calls storeShortUrl and notifyListener. The cache is shared
 * across these threads under cacheLock. initialize() must run first, since prefs and urlConfig are
 * only set there.
 */
package com.meltario.freeway.android;

import android.net.Uri;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.common.ReferralSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches short links under the key "packageName_messageId", both in memory and in preferences. The
 * cache is cleared whenever the message id changes.
 */
public class UrlShortener implements Injector.Component {
    static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "UrlShortener");
    private final String baseUrl = "https://invite-links.example";
    private JSONObject cache = new JSONObject();
    private final Object cacheLock = new Object();
    private ShortUrlListener listener;
    private PreferenceHelper prefs;
    private ConfigParamController urlConfig;

    private void clearShortenedUrls() {
        // Holds the cache lock while replacing the cache object, so all synchronized blocks see
        // the same lock.
        synchronized (cacheLock) {
            prefs.storeString(PreferenceHelper.PrefKey.SHORTENED_URLS, null, true);
            cache = new JSONObject();
        }
    }

    /**
     * An empty or unparsable stored value leaves the current cache as it is; parse errors are only
     * printed.
     */
    private void loadShortenedUrls() {
        String urlsString = prefs.getStringValue(PreferenceHelper.PrefKey.SHORTENED_URLS, true);
        try {
            if (!TextUtils.isEmpty(urlsString))
                cache = new JSONObject(urlsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    public interface ShortUrlListener {
        void onUrlShortened(String packageName, String appLabel, String link);
    }

    /**
     * Copying the field to a local means a clearListener() call between the null check and the
     * call cannot cause a null dereference; with no listener, the link is dropped.
     */
    final void notifyListener(String packageName, String appLabel, String link) {
        ShortUrlListener listener = this.listener;
        if (listener != null)
            listener.onUrlShortened(packageName, appLabel, link);
    }

    /**
     * Stores the new id before clearing, so later calls with the same id keep the cache; a null or
     * empty id never clears it.
     */
    final void resetIfNewMessage(String messageId) {
        if (!TextUtils.isEmpty(messageId) && isNewMessageId(messageId)) {
            prefs.storeString(PreferenceHelper.PrefKey.MESSAGE_ID_FOR_SHORTENED_URL, messageId, true);
            clearShortenedUrls();
        }
    }

    @Override
    public void initialize() {
        prefs = Injector.get(PreferenceHelper.class);
        urlConfig = Injector.get(ConfigParamController.class);
        loadShortenedUrls();
    }

    public void setListener(ShortUrlListener listener) {
        this.listener = listener;
    }

    /**
     * The comparison ignores case, so ids that differ only in letter case count as the same
     * message.
     */
    private boolean isNewMessageId(String messageId) {
        String stored = prefs.getStringValue(PreferenceHelper.PrefKey.MESSAGE_ID_FOR_SHORTENED_URL, true);
        if (!TextUtils.isEmpty(messageId))
            return !messageId.equalsIgnoreCase(stored);
        return false;
    }

    /**
     * Writes the whole cache back to preferences on every store, keeping the stored copy equal to
     * memory after each successful put.
     */
    void storeShortUrl(String packageName, String messageId, String link) {
        try {
            synchronized (cacheLock) {
                if (cache == null)
                    cache = new JSONObject();
                cache.put(packageName + "_" + messageId, link);
                prefs.storeString(PreferenceHelper.PrefKey.SHORTENED_URLS, cache.toString(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final String getCachedUrl(String packageName, String messageId) {
        synchronized (cacheLock) {
            JSONObject cache = this.cache;
            if (cache != null)
                return cache.optString(packageName + "_" + messageId);
        }
        return null;
    }

    /**
     * Each placeholder is replaced wherever it occurs: <APP_NAME> with the label, <INVITE_TYPE>
     * with the enum constant name, and <MSG_ID> with the id.
     */
    String buildInviteUrl(String appLabel, ReferralSource type, String messageId) {
        String url = urlConfig.getConfig(ConfigParamController.ConfigKey.standardInviteUrl);
        url = url.replace("<APP_NAME>", appLabel);
        url = url.replace("<INVITE_TYPE>", type.name());
        url = url.replace("<MSG_ID>", messageId);
        return url;
    }

    /**
     * Returns at once; the result reaches the listener later from another thread.
     */
    public void shortenInviteUrl(String packageName, String appLabel, ReferralSource type, String messageId) {
        UrlShortenThread shortenThread = new UrlShortenThread(this, messageId, packageName, appLabel, type);
        shortenThread.start();
    }

    /**
     * Passes the parsed Uri of the base URL plus the encoded fallback to the builder, and
     * registers a listener that reuses fallbackUrl when no short link comes back.
     */
    void createDynamicLink(String packageName, String appLabel, String messageId, String fallbackUrl) {
        StringBuilder dynamicUrl = new StringBuilder();
        dynamicUrl.append(baseUrl);
        // The fallback URL is appended after "/?link=" in encoded form.
        dynamicUrl.append("/?link=").append(Uri.encode(fallbackUrl));
        String longDynamicUrl = dynamicUrl.toString();
        Logger.info(logTag, " longDynamicUrl " + longDynamicUrl);
        b.e.c.a.a_2 builder = b.e.c.a.b_2.b()
                .a();
        Uri uri = Uri.parse(longDynamicUrl);
        builder.a(uri);
        builder.a()
                .a(new ShortLinkCompleteListener(this, packageName, messageId, appLabel, fallbackUrl));
    }

}
