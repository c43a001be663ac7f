package com.meltario.freeway.android.endpoints;

import android.text.TextUtils;

import app.core.lib.net.http.HttpResponseReader;
import app.core.lib.net.http.ParseResult;
import app.core.lib.net.http.ResponseParser;
import app.core.util.ErrorCodeException;
import app.core.util.ErrorType;
import app.core.util.Logger;
import com.meltario.freeway.android.AppUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Always yields a JSONObject so callers handle one shape.
 */
final class JsonResponseParser implements ResponseParser<JSONObject> {
    @Override
    public ParseResult<JSONObject> parse(InputStream is, int statusCode) {
        ParseResult<String> result = new HttpResponseReader().read(is, statusCode);
        JSONObject json = null;
        try {
            if (result != null && !TextUtils.isEmpty(result.content)) {
                AppUtils.logLongMessage(Endpoints.LOG_TAG, "JSON Response :" + result.content);
                // A top-level array is wrapped under "root", e.g. [1,2] becomes {"root":[1,2]}.
                if (result.content.startsWith("[")) {
                    // handle array response
                    json = new JSONObject();
                    json.put("root", new JSONArray(result.content));
                } else if (result.content.startsWith("{")) {
                    json = new JSONObject(result.content);
                } else {
                    json = new JSONObject();
                }
            } else {
                // handle empty response
                json = new JSONObject();
            }
        } catch (JSONException e) {
            Logger.logException(e);
            throw new ErrorCodeException(ErrorType.PARSE_FAILED, "Error parsing json response.", e);
        }
        return new ParseResult<JSONObject>(json, statusCode);
    }
}
