package com.meltario.freeway.android;

import app.binding.Injector;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.CommonUtils;
import app.core.util.LogFormatter;

import com.meltario.freeway.android.analytics.MetricsTracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lazily created shared reporter. The public constructor still allows separate instances.
 */
public class ApiEventReporter
{
    private static volatile ApiEventReporter instance;

    private static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "ApiEventHandler");

    private final String usageStatsAction = "setUsageStats";

    public static ApiEventReporter getInstance()
    {
        if (instance == null)
        {
            synchronized (ApiEventReporter.class) //concurrent access protection
            {
                if (instance == null) //need to check it here as well because we do synchronize
                    instance = new ApiEventReporter();
            }
        }
        return instance;
    }

    public ApiEventReporter()
    {
    }

    /**
     * Reports an API call as an analytics event.
     * @param result - parsed result of the call, may be null
     * @param statusCode - status code of the call
     * @param requestSubPath - request URL
     * @param sentRequest - the string sent as a request
     * @param responseTimeStart - start of the API query
     * @param responseTimeEnd - result return time
     * @param exceptionText - text of the exception thrown by the call, null otherwise
     * @param timeoutDuration - read timeout, reported for setUsageStats only when greater than -1
     */
    public void reportApiEvent(ParseResult<JSONObject> result, int statusCode, String requestSubPath,
                               String sentRequest, long responseTimeStart, long responseTimeEnd,
                               String exceptionText, int timeoutDuration)
    {
        // The tracker is looked up on every call, so whatever is bound in the Injector at that
        // moment receives the event.
        MetricsTracker tracker = Injector.get(MetricsTracker.class);

        String endPoint = CommonUtils.getLastPathSegment(requestSubPath);

        Map<String, Object> metaData = new HashMap<>();

        metaData.put(MetricsTracker.EventField.api.toString(), endPoint);

        metaData.put(MetricsTracker.EventField.responseCode.toString(), statusCode);

        metaData.put(MetricsTracker.EventField.hostName.toString(), CommonUtils.getHost2(requestSubPath));

        sentRequest = encodeBody(sentRequest);

        metaData.put(MetricsTracker.EventField.request.toString(), sentRequest);

        // The read timeout is added only for the setUsageStats endpoint. A timeoutDuration of -1
        // or less leaves the field out.
        if (usageStatsAction.equals(endPoint) && (timeoutDuration > -1))
        {
            metaData.put(MetricsTracker.EventField.apiReadTimeOut.toString(), timeoutDuration);
        }

        if (result != null)
        {
            JSONObject response = result.data;

            if (response != null)
            {
                String encodedResponse = encodeBody(result.data.toString());

                metaData.put(MetricsTracker.EventField.response.toString(), encodedResponse);
            }

            // Timing and length are recorded only when a parsed result exists. Calls that ended in
            // an exception without a result carry neither.
            metaData.put(MetricsTracker.EventField.responseTimeStart.toString(), responseTimeStart);

            metaData.put(MetricsTracker.EventField.responseTimeEnd.toString(), responseTimeEnd);

            metaData.put(MetricsTracker.EventField.responseLength.toString(), result.statusCode);
        }

        metaData.put(MetricsTracker.EventField.apiException.toString(), exceptionText); // removed from the map below if null

        // This must stay after the last put, so that every null value, not only exceptionText, is
        // removed before tracking.
        AppUtils.removeFromMapValues(metaData, null);

        // The event type follows the endpoint name, so setUsageStats calls go to their own event
        // type.
        tracker.trackEvent(usageStatsAction.equals(endPoint) ? MetricsTracker.EventType.SET_USAGE_STATS : MetricsTracker.EventType.API, metaData);
    }

    /**
     * Returns null, after printing the stack trace, if compression throws IOException.
     */
    private String encodeBody(String body)
    {
        String encodedBody = null;

        try
        {
            encodedBody = CommonUtils.compressToBase64(body);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return encodedBody;
    }
}
