/*
 * Builds and sends the VPN web API calls. Each method forms its URL from the WebUrls scheme and
 * base URL plus an endpoint name, then adds parameters such as the access token from
 * VpnData.localAddress. The request is parsed by the shared JsonResponseParser. getManifest,
 * getPackageIds and sendUsageStats run synchronously through the shared RequestManager and return
 * the Response, while setSessionState submits its request with a callback from the caller.
 */
package com.meltario.vpn.webapi;

import app.binding.Injector;
import net.jalvovia.client.HttpRequest.HttpMethod;
import net.jalvovia.client.Request;
import net.jalvovia.client.RequestManager;
import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ResponseParser;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import com.meltario.vpn.AnalyticsReporter;
import com.meltario.vpn.eligibility.VpnData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WebApiClient {
    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "WebApiProcessor");
    /**
     * One RequestManager and one parser are shared by every call in this class.
     */
    private static final RequestManager client = new RequestManager();
    private static final ResponseParser<JSONObject> parser = new JsonResponseParser();
    /**
     * Resolved through Injector once, when the class is first initialised; ViaHeaderRequest reads
     * it directly.
     */
    static final VpnPreferences preferences = Injector.get(VpnPreferences.class);

    public static Response<JSONObject> getManifest() throws InterruptedException {
        String url = WebUrls.getScheme(true) + WebUrls.getBaseUrl() + "setManifest";
        Logger.info(TAG, "FIRING :" + url);
        List<BasicNameValuePair> bodyParams = new ArrayList<>();
        bodyParams.add(new BasicNameValuePair("accessToken", VpnData.localAddress));
        bodyParams.add(new BasicNameValuePair("x-tf-access", "yes"));
        // No handler is passed because the result comes back from execute. authenticated=true
        // would make a plain JsonPostRequest bypass the cache, but ViaHeaderRequest overrides that
        // to false.
        ViaHeaderRequest jsonRequest = new ViaHeaderRequest(HttpMethod.POST, url, null, bodyParams, parser, true);
        return client.execute(jsonRequest);
    }

    public static Response<JSONObject> getPackageIds(String missingPackages) throws InterruptedException {
        String url = WebUrls.getScheme(true) + WebUrls.getBaseUrl() + "getPackageIds";
        Logger.info(TAG, "FIRING :" + url);
        List<BasicNameValuePair> bodyParams = new ArrayList<>();
        bodyParams.add(new BasicNameValuePair("accessToken", VpnData.localAddress));
        bodyParams.add(new BasicNameValuePair("packageNames", missingPackages));
        WebApiClient.JsonPostRequest jsonRequest = new WebApiClient.JsonPostRequest(HttpMethod.POST, url, null, bodyParams, parser, true);
        return client.execute(jsonRequest);
    }

    /**
     * This will send the usages to the api for updates.
     */
    public static Response<JSONObject> sendUsageStats(String usageStats) throws InterruptedException {
        String url;
        Request<JSONObject> jsonRequest;
        String urlParam = "usageUpdates";
        // Ready status takes precedence over service mode, and when neither holds the default
        // usageUpdates stays. For example, ready and service mode both true still give
        // setUsageStats.
        if (VpnData.isStatusReady()) {
            urlParam = "setUsageStats";
        } else if (VpnData.isServiceMode()) {
            urlParam = "setNativeUsage";
        }
        url = WebUrls.getScheme(true) + WebUrls.getBaseUrl() + urlParam;
        Logger.info(TAG, "FIRING :" + url);
        // The last error code from VpnData is used as the read timeout. Any value of -1 or below
        // picks the constructor with no explicit timeout.
        int readTimeout = VpnData.getLastErrorCode();
        Logger.info(TAG, "connection read timeout : " + readTimeout);
        if (readTimeout > -1) {
            jsonRequest = new WebApiClient.JsonPostRequest(HttpMethod.POST, url, null, null, parser, true, readTimeout);
        } else {
            jsonRequest = new WebApiClient.JsonPostRequest(HttpMethod.POST, url, null, null, parser, true);
        }
        // No form parameters are given; the usage string goes in through setName, and the body
        // type is set to JSON before the request is executed.
        jsonRequest.setName(usageStats);
        jsonRequest.setBodyType(Request.BodyType.JSON);
        Response<JSONObject> response = client.execute(jsonRequest);
        // Reported after execute returns, with the chosen endpoint name and the request's read
        // timeout alongside the response.
        AnalyticsReporter.getInstance().reportApiCall(response, jsonRequest.getUrl(), jsonRequest.getTag(),
                jsonRequest.getTotalBytes(), jsonRequest.getLoadedBytes(), urlParam, jsonRequest.getReadTimeout());
        return response;
    }

    /**
     * Sends the session state, START or STOP.
     */
    public static void setSessionState(ResponseHandler<JSONObject> callback, boolean isStartSession) throws InterruptedException {
        String token = "accessToken";
        // Ready status renames the parameter that carries VpnData.localAddress from accessToken to
        // token.
        if (VpnData.isStatusReady()) {
            token = "token";
        }

        String url = WebUrls.getScheme(true) + WebUrls.getBaseUrl() + "setSessionState";
        Logger.info(TAG, "FIRING :" + url);
        List<BasicNameValuePair> bodyParams = new ArrayList<>();
        bodyParams.add(new BasicNameValuePair(token, VpnData.localAddress));
        String state = isStartSession ? "START" : "STOP";
        bodyParams.add(new BasicNameValuePair("state", state));
        Logger.info(TAG, "params : state=" + state);
        // isStartSession becomes the cache-bypass flag of JsonRequest, so only START bypasses the
        // cache.
        JsonRequest jsonRequest = new JsonRequest(HttpMethod.POST, url, callback, bodyParams, parser, isStartSession);

        // submit passes the request on with the caller's callback instead of returning a Response,
        // so results arrive through that callback.
        client.submit(jsonRequest, null);
    }

    /**
     * Request whose cache bypass follows the authenticated flag; the seven-argument constructor
     * also passes a read timeout to Request.
     */
    static class JsonPostRequest extends Request<JSONObject> {
        private final boolean authenticated;

        public JsonPostRequest(HttpMethod method, String url, ResponseHandler<JSONObject> handler, List<BasicNameValuePair> bodyParams, ResponseParser<JSONObject> parser, boolean authenticated, int readTimeOut) {
            super(method, url, handler, bodyParams, parser, readTimeOut);
            this.authenticated = authenticated;
        }

        @Override
        public boolean isBypassCache() {
            return this.authenticated;
        }

        public JsonPostRequest(HttpMethod method, String url, ResponseHandler<JSONObject> handler, List<BasicNameValuePair> bodyParams, ResponseParser<JSONObject> parser, boolean authenticated) {
            super(method, url, handler, bodyParams, parser);
            this.authenticated = authenticated;
        }

        @Override
        protected void deliverBody(Object consumer) {
        }
    }
}
