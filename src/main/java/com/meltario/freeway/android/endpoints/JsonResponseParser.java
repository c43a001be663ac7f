/*
 * Reads an HTTP response body as text through HttpResponseReader and turns it into a JSONObject,
 * which is returned with the original status code. A top-level array is wrapped under the key
 * "root", so callers always receive an object.
 */
package com.meltario.freeway.android.endpoints;

import android.text.TextUtils;

import net.jalvovia.client.parse.HttpResponseReader;
import net.jalvovia.client.parse.ParseResult;
import net.jalvovia.client.parse.ResponseParser;
import app.core.util.ErrorCodeException;
import app.core.util.ErrorType;
import app.core.util.Logger;
import com.meltario.freeway.android.AppUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonResponseParser implements ResponseParser<JSONObject> {
    @Override
    public ParseResult<JSONObject> parse(InputStream is, int statusCode) {
        ParseResult<String> result = new HttpResponseReader().read(is, statusCode);
        JSONObject json = null;
        try {
            // A missing result or an empty body gives an empty object instead of an error.
            if (result != null && !TextUtils.isEmpty(result.data)) {
                AppUtils.logLongMessage(WebApiClient.LOG_TAG, "JSON Response :" + result.data);
                if (result.data.startsWith("[")) {
                    // handle array response
                    json = new JSONObject();
                    json.put("root", new JSONArray(result.data));
                } else if (result.data.startsWith("{")) {
                    json = new JSONObject(result.data);
                } else {
                    // Text that starts with neither bracket also becomes an empty object.
                    json = new JSONObject();
                }
            } else {
                // handle empty response
                json = new JSONObject();
            }
        } catch (JSONException e) {
            Logger.logException(e);
            // Malformed JSON after a bracket is logged and rethrown as a PARSE_FAILED error code.
            throw new ErrorCodeException(ErrorType.PARSE_FAILED, "Error parsing json response.", e);
        }
        return new ParseResult<JSONObject>(json, statusCode);
    }
}
