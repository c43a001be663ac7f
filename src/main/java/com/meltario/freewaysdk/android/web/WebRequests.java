package com.meltario.freewaysdk.android.web;

import android.os.Build;
import android.text.TextUtils;

import com.meltario.freewaysdk.android.CarrierRegistry;
import com.meltario.freewaysdk.android.NetworkEventReporter;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkSettings;
import com.meltario.freewaysdk.android.base.SessionHolder;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import net.jalvovia.client.HttpRequest.HttpMethod;
import net.jalvovia.client.Request;
import net.jalvovia.client.RequestManager;
import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ResponseParser;

/**
 * The SDK's REST calls. Each one runs on the calling thread and returns the parsed JSON response;
 * the URL is the scheme and endpoint from {@link ApiEndpoints} plus the API name.
 */
public class WebRequests {
    static final String logPrefix = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "WebRequests");
    /** Resolved when this class loads, so the SDK's components must be installed by then. */
    static final PreferenceStore configManager = Injector.get(PreferenceStore.class);
    private static final RequestManager client = new RequestManager();
    private static final ResponseParser<JSONObject> parser = new JsonResponseParser();

    /**
     * A JSON request whose headers the subclasses add. The flag protects the socket from the VPN.
     */
    static abstract class BaseRequest extends Request<JSONObject> {
        BaseRequest(HttpMethod method, String url, ResponseHandler handler, List<NameValuePair> parameters, ResponseParser parser) {
            this(method, url, handler, parameters, parser, false);
        }

        BaseRequest(HttpMethod method, String url, ResponseHandler handler, List<NameValuePair> parameters, ResponseParser parser, boolean bypassCache) {
            super(method, url, handler, toBasicPairs(parameters), parser, bypassCache);
        }

        @Override
        protected void deliverBody(Object message) {
        }
    }

    /**
     * checkEligibility: whether the carrier of this device sponsors data, reported to the event
     * sink as SET_NETWORK_INFO too.
     */
    public static Response<JSONObject> send(String authToken, CarrierRegistry.CarrierType carrierType, boolean protect) throws InterruptedException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("accessToken", authToken));
        params.add(new BasicNameValuePair("eligibilityLogicType", String.valueOf(carrierType.getCode())));
        WebRequestInfo info = new WebRequestInfo();
        Response<JSONObject> response = execute(new UserAgentRequest(HttpMethod.POST,
                url(ApiEndpoints.getApiEndpoint(carrierType), "checkEligibility"), null, params, parser,
                protect, deviceMetadata(), info), "checkEligibility");
        info.response = response;
        NetworkEventReporter.getInstance().reportNetworkInfo(info);
        return response;
    }

    /** setManifest: registers the device's manifest with the connector. */
    public static Response<JSONObject> getManifest(String authToken, CarrierRegistry.CarrierType carrierType, boolean protect) throws InterruptedException {
        return execute(new ViaHeaderRequest(HttpMethod.POST, url(ApiEndpoints.getApiEndpoint(carrierType), "setManifest"),
                null, manifestParams(authToken), parser, protect), "setManifest");
    }

    /** verifyManifest: asks the connector whether the manifest set before is verified. */
    public static Response<JSONObject> verifyManifest(String authToken, CarrierRegistry.CarrierType carrierType, boolean protect) throws InterruptedException {
        return execute(new ViaHeaderFallbackRequest(HttpMethod.POST, url(ApiEndpoints.getApiEndpoint(carrierType), "verifyManifest"),
                null, manifestParams(authToken), parser, protect), "verifyManifest");
    }

    /** sdAuthorizeAppv2: the Verizon authorization, a JSON body. */
    public static Response<JSONObject> postVerizonAuth(String body, boolean protect, boolean withDeviceMetadata) throws InterruptedException {
        String url = url(ApiEndpoints.getApiEndpoint(CarrierRegistry.CarrierType.VERIZON), "sdAuthorizeAppv2");
        BaseRequest request = withDeviceMetadata
                ? new CustomAttributeRequest(HttpMethod.POST, url, null, null, parser, protect, deviceMetadata(), SessionHolder.getValue())
                : new PlatformRequest(HttpMethod.POST, url, null, null, parser);
        return execute(jsonBody(request, body), "sdAuthorizeAppv2");
    }

    /** setUsageStats: the usage collected since the last upload, a JSON body. */
    public static Response<JSONObject> send(String payload, boolean protect) throws InterruptedException {
        return execute(jsonBody(new CustomAttributeRequest(HttpMethod.POST, url(ApiEndpoints.getReportEndpoint(), "setUsageStats"),
                null, null, parser, protect, deviceMetadata(), SessionHolder.getValue()), payload), "setUsageStats");
    }

    /** setSessionState: START or STOP of the sponsored session. */
    public static Response<JSONObject> setSessionState(String authToken, String state) throws InterruptedException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("accessToken", authToken));
        params.add(new BasicNameValuePair("state", state));
        return execute(new PlatformRequest(HttpMethod.POST, url(ApiEndpoints.getApiEndpoint(CarrierRegistry.CarrierType.GENERIC), "setSessionState"),
                null, params, parser), "setSessionState");
    }

    private static Response<JSONObject> execute(Request<JSONObject> request, String apiName) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException(apiName + " interrupted");
        }
        Logger.info(logPrefix, "", "FIRING: " + request.getUrl());
        Response<JSONObject> response = client.execute(request);
        if (response != null) {
            NetworkEventReporter.getInstance().reportResponse(response, request, apiName);
        }
        return response;
    }

    private static BaseRequest jsonBody(BaseRequest request, String body) {
        request.setName(body);
        request.setBodyType(Request.BodyType.JSON);
        return request;
    }

    private static List<NameValuePair> manifestParams(String authToken) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("accessToken", authToken));
        params.add(new BasicNameValuePair("x-tf-access", "yes"));
        return params;
    }

    private static String url(String endpoint, String apiName) {
        return ApiEndpoints.getScheme() + endpoint + (endpoint.endsWith("/") ? "" : "/") + apiName;
    }

    private static String deviceMetadata() {
        JSONObject metadata = new JSONObject();
        try {
            String deviceId = SdkSettings.getDeviceId();
            metadata.put("deviceId", TextUtils.isEmpty(deviceId) ? Utils.getAndroidId(AppContext.getContext()) : deviceId);
            metadata.put("model", Build.MODEL);
            metadata.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return metadata.toString();
    }

    private static List<BasicNameValuePair> toBasicPairs(List<NameValuePair> parameters) {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        if (parameters != null) {
            for (NameValuePair parameter : parameters) {
                pairs.add(new BasicNameValuePair(parameter.getName(), parameter.getValue()));
            }
        }
        return pairs;
    }
}
