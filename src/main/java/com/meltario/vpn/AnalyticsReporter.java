package com.meltario.vpn;

import app.core.util.CommonUtils;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import net.jalvovia.client.Response;
import net.jalvovia.client.parse.ParseResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns the library's API calls and missing app ids into analytics events for the one registered
 * EventListener. Without a listener nothing is built. Fields without a value are put as null.
 */
public class AnalyticsReporter {

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "AnalyticsReporter");
    private static AnalyticsReporter instance;
    private EventListener listener;

    public static synchronized AnalyticsReporter getInstance() {
        if (instance == null) {
            instance = new AnalyticsReporter();
        }
        return instance;
    }

    /**
     * Replaces the listener; null removes it.
     */
    public void addListener(EventListener listener) {
        this.listener = listener;
    }

    public void removeListener(EventListener listener) {
        this.listener = null;
    }

    /**
     * A uid for which neither the maps nor the connection provider gave a campaign and content.
     */
    public void reportMissingAppInfo(int campaignId, int contentId, String reason, int uid, int appUid) {
        EventListener current = listener;
        if (current == null) {
            return;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("campaignId", campaignId);
        parameters.put("appId", contentId);
        parameters.put("reason", reason);
        parameters.put("uid", uid);
        parameters.put("appUid", appUid);
        current.sendEvent(parameters, "MISSING_AINFO");
    }

    /**
     * A usage upload, sent as SET_USAGE_STATS when it went to setUsageStats and as API otherwise.
     */
    public void reportApiCall(Response<JSONObject> response, String url, String tag, long totalBytes,
                              long loadedBytes, String api, int readTimeout) {
        if (listener == null) {
            return;
        }
        ParseResult<JSONObject> result = response != null ? response.result : null;
        int code = response != null ? response.code : -1;
        String exception = (response != null && response.data != null) ? response.data.toString() : null;
        Map<String, Object> parameters = buildParameters(result, code, url, tag, totalBytes, loadedBytes, exception);
        parameters.put("api", api);
        if (readTimeout > -1) {
            parameters.put("apiReadTimeOut", readTimeout);
        }
        send(parameters, "setUsageStats".equals(api) ? "SET_USAGE_STATS" : "API");
    }

    /**
     * A call answered through a response handler (BaseNetworkCallback).
     */
    public void reportApiResponse(ParseResult<JSONObject> result, int statusCode, String url, String tag,
                                  long totalBytes, long loadedBytes, String exception) {
        if (listener == null) {
            return;
        }
        Map<String, Object> parameters = buildParameters(result, statusCode, url, tag, totalBytes, loadedBytes, exception);
        parameters.put("api", CommonUtils.getLastPathSegment(url));
        send(parameters, "API");
    }

    private Map<String, Object> buildParameters(ParseResult<JSONObject> result, int statusCode, String url,
                                                String request, long responseTimeStart, long responseTimeEnd,
                                                String exception) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("responseCode", statusCode);
        parameters.put("hostName", CommonUtils.getHost2(url));
        parameters.put("request", encode(request));
        if (result != null) {
            if (result.data != null) {
                parameters.put("response", encode(result.data.toString()));
            }
            parameters.put("responseTimeStart", responseTimeStart);
            parameters.put("responseTimeEnd", responseTimeEnd);
            parameters.put("responseLength", result.statusCode);
        }
        parameters.put("apiException", exception);
        return parameters;
    }

    private void send(Map<String, Object> parameters, String event) {
        EventListener current = listener;
        if (current != null) {
            current.sendEvent(parameters, event);
        }
    }

    private static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return CommonUtils.compressToBase64(text);
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }
}
