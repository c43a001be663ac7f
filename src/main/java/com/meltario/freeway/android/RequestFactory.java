/*
 * Builds network requests for WebApiClient. The three JSON variants wrap HeaderJsonRequest, which
 * adds fixed headers and, in debug configurations, an auth token parameter. requestWithContext
 * assembles the content catalogue URL and operator parameters from config.settings and returns an
 * IfModifiedSinceRequest. It appends to the caller's parameter list rather than copying it, so
 * that list must be non-null and mutable.
 */
package com.meltario.freeway.android;

import android.content.Context;

import app.core.util.LogFormatter;
import app.core.util.Logger;
import net.jalvovia.client.parse.ResponseParser;
import net.jalvovia.client.HttpRequest;
import net.jalvovia.client.HttpSocketExecutor;
import net.jalvovia.client.Request;
import net.jalvovia.client.ResponseHandler;

import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freewaysdk.android.OperatorType;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RequestFactory implements WebApiClient.RequestService {
    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "NetworkTaskManager");

    /**
     * The flag and timeout variants differ from requestJson only in which Request super
     * constructor receives the extra arguments; header and token handling is the same.
     */
    @Override
    public Request<JSONObject> requestJsonWithFlag(HttpRequest.HttpMethod method, String url, ResponseHandler<JSONObject> handler,
                                                   List<BasicNameValuePair> params, ResponseParser<JSONObject> parser,
                                                   WebApiClient.RequestConfig config, boolean flag) {
        return new HeaderJsonRequest(method, url, handler, params, parser,config, flag);
    }

    @Override
    public Request<JSONObject> requestJsonWithTimeout(HttpRequest.HttpMethod method, String url, ResponseHandler<JSONObject> handler,
                                                      List<BasicNameValuePair> params, ResponseParser<JSONObject> parser,
                                                      WebApiClient.RequestConfig config, boolean flag, int timeout) {
        return new HeaderJsonRequest(method, url, handler, params, parser,config, flag, timeout);
    }

    @Override
    public Request<JSONObject> requestJson(HttpRequest.HttpMethod method, String url, ResponseHandler<JSONObject> handler,
                                           List<BasicNameValuePair> params, ResponseParser<JSONObject> parser,
                                           WebApiClient.RequestConfig config) {
        return new HeaderJsonRequest(method, url, handler, params,parser, config);
    }

    @Override
    public Request<String> requestRaw(HttpRequest.HttpMethod method, String url, ResponseHandler<String> handler, ResponseParser<String> parser, boolean flag) {
        // Builds a StringListRequest with this factory and no parameter list.
        return new StringListRequest(this, method, url, handler, null, parser);
    }

    @Override
    public Request<JSONObject> requestWithContext(ResponseHandler<JSONObject> handler, Context context,
                                                  boolean showDialog, WebApiClient.RequestConfig config,
                                                  List<BasicNameValuePair> params, boolean isUserInRoaming, boolean useCache) {
        // The URL is the scheme, then the base URL chosen from settings, then the
        // getContentCatalogue path, joined with no separator added here.
        StringBuilder baseUrl = new StringBuilder();
        baseUrl.append(ApiEndpoints.getScheme(true));
        baseUrl.append(ApiEndpoints.getApiBaseUrl(config.settings, true));
        baseUrl.append("getContentCatalogue");
        Logger.info(logTag, "FIRING :" + baseUrl.toString());
        // The last catalogue update time is read here and handed to IfModifiedSinceRequest at the
        // end.
        String dateTime = config.settings.getStringValue(PreferenceHelper.PrefKey.LAST_CATALOG_UPDATE_TIME, true);

        // The sandbox key is sent only when the sandbox flag is set in settings.
        if (config.settings.getBooleanValue(PreferenceHelper.PrefKey.IS_SANDBOX_KEY, true)) {
            params.add(new BasicNameValuePair("sandboxKey", config.settings.getStringValue(PreferenceHelper.PrefKey.SANDBOX_KEY, true)));
        }

        boolean isRoamfree = BrandConfig.isRoamfree();
        // The non-short-circuit | evaluates both operands; the roaming parameter is sent as true
        // when either isUserInRoaming or BrandConfig.isRoamfree() is true, and is omitted
        // otherwise rather than sent as false.
        if (isUserInRoaming | isRoamfree) {
            params.add(new BasicNameValuePair("isUserInRoaming", String.valueOf(true)));
        }
        // Exactly one operatorId/type pair is added, in priority order: Roamfree uses the
        // sponsored operator id and name; force-eligible uses the forced id with SPONSORED or
        // NON_SPONSORED per the stored flag; all others use the stored catalogue operator id and
        // type.
        if (isRoamfree) {
            params.add(new BasicNameValuePair("operatorId",
                    String.valueOf(AppUtils.getSponsoredOperatorId())));
            params.add(new BasicNameValuePair("type", AppUtils.getSponsoredOperatorName()));
        } else if (config.settings.getBooleanValue(PreferenceHelper.PrefKey.IS_APP_FORCE_ELIGIBLE, true)) {
            params.add(new BasicNameValuePair("operatorId",
                    String.valueOf(AppUtils.getForceEligibleOperatorId())));
            params.add(new BasicNameValuePair("type",
                    (config.settings.getBooleanValue(PreferenceHelper.PrefKey.IS_TYPE_SPONSORED_FOR_FORCE_ELIGIBLE, true) ?
                            OperatorType.SPONSORED : OperatorType.NON_SPONSORED).name()));
        } else {
            params.add(new BasicNameValuePair("operatorId", String.valueOf(
                    config.settings.getInt(PreferenceHelper.PrefKey.OPERATOR_ID_TO_CONTROL_CATALOG, true))));
            params.add(new BasicNameValuePair("type",
                    config.settings.getStringValue(PreferenceHelper.PrefKey.OPERATOR_TYPE, true)));
        }
        // Always a GET parsed by WebApiClient.JSON_HANDLER; useCache and the stored update time go
        // to the request.
        return new IfModifiedSinceRequest( this, HttpRequest.HttpMethod.GET, baseUrl.toString(), handler,
                params, WebApiClient.JSON_HANDLER, config, useCache, dateTime);
    }

    /**
     * Nothing to prepare, because the factory keeps no state.
     */
    @Override
    public void initialize() {
    }

    /**
     * Request whose constructors each run the same two steps after the super call: headers through
     * deliverBody, then the debug-only token parameter.
     */
    public static class HeaderJsonRequest extends Request<JSONObject> {
        @Override
        protected void deliverBody(Object data) {
            HttpSocketExecutor.HttpRequestMessage httpRequestMessage = (HttpSocketExecutor.HttpRequestMessage) data;
            if (hasKeyCode()) {
                httpRequestMessage.addHeader(new BasicNameValuePair("x-tf-access", "yes"));
            }
            httpRequestMessage.addHeader(new BasicNameValuePair("accept-language", AppUtils.getActiveLocale()));
            httpRequestMessage.addHeader(new BasicNameValuePair("platform", "ANDROID"));
        }

        public HeaderJsonRequest(HttpRequest.HttpMethod method, String url, ResponseHandler<JSONObject> handler,
                                 List<BasicNameValuePair> params, ResponseParser<JSONObject> parser, WebApiClient.RequestConfig config) {
            super(method, url, handler, params, parser);
            // The header step runs only for secure configurations with a live connection, using
            // the object returned by NetworkUtils.selectProxy().
            if (config.secure && NetworkUtils.isNetworkConnected()) {
                deliverBody(NetworkUtils.selectProxy());
            }
            addAuthToken(params, config);
        }

        public HeaderJsonRequest(HttpRequest.HttpMethod method, String url, ResponseHandler<JSONObject> handler,
                                 List<BasicNameValuePair> params, ResponseParser<JSONObject> parser, WebApiClient.RequestConfig config, boolean flag) {
            super(method, url, handler, params, parser, flag);
            if (config.secure && NetworkUtils.isNetworkConnected()) {
                deliverBody(NetworkUtils.selectProxy());
            }
            addAuthToken(params, config);
        }

        /**
         * Adds the stored app auth token only when config.debug is set; add on an unmodifiable
         * list throws UnsupportedOperationException.
         */
        protected void addAuthToken(List<BasicNameValuePair> list, WebApiClient.RequestConfig config) {
            if (config.debug) {
                list.add(new BasicNameValuePair("token", config.settings.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true)));
            }
        }

        public HeaderJsonRequest(HttpRequest.HttpMethod method, String url, ResponseHandler<JSONObject> handler,
                                 List<BasicNameValuePair> params, ResponseParser<JSONObject> parser,
                                 WebApiClient.RequestConfig config, boolean flag, int timeout) {
            // Identical to the other constructors except for the timeout handed to super.
            super(method, url, handler, params, parser, flag, timeout);
            if (config.secure && NetworkUtils.isNetworkConnected()) {
                deliverBody(NetworkUtils.selectProxy());
            }
            addAuthToken(params, config);
        }

    }

}
