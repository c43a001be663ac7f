/*
 * Lazily created singleton that turns web request outcomes into events for one replaceable
 * EventSink. reportNetworkInfo builds a SET_NETWORK_INFO event from the headers, the encoded
 * request and response bodies, the device IP and any failure text. reportResponse feeds
 * reportApiEvent, which builds an API event with the status, host, timing values, encoded bodies
 * and exception name. Bodies pass through CommonUtils.compressToBase64, and a failed encoding
 * leaves that parameter null instead of dropping the event.
 */
package com.meltario.freewaysdk.android;

import android.text.TextUtils;

import net.jalvovia.client.Request;
import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;
import app.core.util.CommonUtils;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.PublicIpHelper;
import com.meltario.freewaysdk.android.web.WebRequestInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkEventReporter {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile NetworkEventReporter instance;

    private static final String logTag =
        LogFormatter.formatMessage(LogModule.SDK_LIB,
            NetworkEventReporter.class.getSimpleName());

    public static NetworkEventReporter getInstance() {
        if (instance == null) {
            synchronized (NetworkEventReporter.class) {
                if (instance == null) {
                    instance = new NetworkEventReporter();
                }
            }
        }

        return instance;
    }

    /**
     * Single sink: setting a new one replaces the old one, and null turns reporting off.
     */
    private EventSink sink;

    public void setSink(EventSink sink) {
        this.sink = sink;
    }

    public void clearSink(EventSink sink) {
        this.sink = null;
    }

    /**
     * Generates and sends the SET_NETWORK_INFO event.
     */
    @SuppressWarnings({"unchecked"})
    public void reportNetworkInfo(WebRequestInfo webRequestAndResponseInfo) {

        if (webRequestAndResponseInfo == null) {
            Logger.info(logTag, "", "sendSetNetworkInfoEvent=> webRequestAndResponseInfo object is null");
            return;
        }

        String deviceIp = null;
        String responseText = null;
        String errorMessage = null;

        // The device IP and response text are taken only from a result whose data is expected to
        // be a JSONObject.
        if (webRequestAndResponseInfo.response != null
                && webRequestAndResponseInfo.response.result != null
                && webRequestAndResponseInfo.response.result.data != null) {
            deviceIp = ((JSONObject) webRequestAndResponseInfo.response.result.data).optString("deviceIP");

            responseText = ((JSONObject) webRequestAndResponseInfo.response.result.data).toString();
        }

        // If the response has no IP, the cached public IP is used first; a fresh lookup happens
        // below, and only when a sink exists.
        if (TextUtils.isEmpty(deviceIp)) {
            deviceIp = PublicIpHelper.getCachedPublicIp();
        }

        // Any non-null response data, such as a failure reason, becomes the failureReason text.
        if (webRequestAndResponseInfo.response != null && webRequestAndResponseInfo.response.data != null) {
            errorMessage = webRequestAndResponseInfo.response.data.toString();
        }

        // The sink is read once, so a concurrent clearSink cannot null it partway through.
        EventSink eventSink = sink;

        if (eventSink != null) {
            Map<String, String> headers = webRequestAndResponseInfo.headers;

            Map<String, Object> parameters = new HashMap<>();

            // Headers go in first, so the fixed keys below overwrite any header with the same
            // name.
            if (headers != null) {
                parameters.putAll(headers);
            }

            String requestText = null;

            try {
                requestText = CommonUtils.compressToBase64(webRequestAndResponseInfo.body);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String encodedResponse = null;

            try {
                encodedResponse = CommonUtils.compressToBase64(responseText);
            } catch (IOException e) {
                e.printStackTrace();
            }

            parameters.put("request", requestText);
            parameters.put("response", encodedResponse);

            // Reached only when both the response and the cache gave no IP.
            if (TextUtils.isEmpty(deviceIp)) {
                Logger.info(logTag, "", "sendSetNetworkInfoEvent=> deviceIp is null so fetching MyPublicIp");
                deviceIp = PublicIpHelper.fetchPublicIp();
            }
            parameters.put("deviceIp", deviceIp);

            // failureReason is left out rather than sent empty.
            if (!TextUtils.isEmpty(errorMessage)) {
                parameters.put("failureReason", errorMessage);
            }
            eventSink.sendEvent(parameters, "SET_NETWORK_INFO");
        }
    }

    /**
     * Logs information about given webRequest to the event sink.
     *
     * @param response Response to the request object to process.
     * @param request The web request to report.
     * @param sourceTag tracking type
     */
    public void reportResponse(Response<JSONObject> response, Request<JSONObject> request,
        String sourceTag) {
        // Nothing is built without a sink. For ERROR responses the response data text becomes the
        // exception name; otherwise the exception name is null.
        if (sink != null) {
            if (response.type == ResponseHandler.ResponseType.ERROR) {
                String exceptionName = null;
                if (response.data != null) {
                    exceptionName = response.data.toString();
                }
                reportApiEvent(response, request.getUrl(), request.getTag(), sourceTag,
                    request.getTotalBytes(), request.getLoadedBytes(), exceptionName);
            } else {
                reportApiEvent(response, request.getUrl(), request.getTag(), sourceTag,
                    request.getTotalBytes(), request.getLoadedBytes(), null);
            }
        }
    }

    /**
     * Generates and sends the API event.
     *
     * @param response Response to the request object to process.
     * @param url The url whose host is reported
     * @param request The request body
     * @param sourceTag source tag
     * @param responseTimeStart response time start in millis
     * @param responseTimeEnd response time end in millis
     * @param apiException exception string
     */
    public void reportApiEvent(Response<JSONObject> response, String url, String request,
        String sourceTag, long responseTimeStart, long responseTimeEnd, String apiException) {

        // When response is null, responseCode is stored as null and no response keys are added. A
        // 200 response with JSON data adds api, response, responseLength, responseCode, hostName,
        // both timing keys, request and apiException.
        final Map<String, Object> parameters = new HashMap<>();

        parameters.put("api", sourceTag);

        Integer responseCode = null;
        if (response != null) {
            responseCode = response.code;

            if (response.result != null) {
                if (response.result.data != null) {
                    String responseString = null;

                    responseString = encodeSafely(response.result.data.toString());
                    parameters.put("response", responseString);
                }

                parameters.put("responseLength", response.result.statusCode);
            }
        }

        parameters.put("responseCode", responseCode);
        parameters.put("hostName", CommonUtils.getHost2(url));
        parameters.put("responseTimeStart", responseTimeStart);
        parameters.put("responseTimeEnd", responseTimeEnd);

        String requestString = null;
        requestString = encodeSafely(request);

        parameters.put("request", requestString);
        parameters.put("apiException", apiException);

        // The sink is used without a null check, so direct callers must make sure one is set.
        sink.sendEvent(parameters, "API");
    }

    /**
     * Returns null when encoding throws IOException, after printing the trace, so callers store a
     * null parameter instead of failing.
     */
    private String encodeSafely(String text) {
        String result = null;
        try {
            result = CommonUtils.compressToBase64(text);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
