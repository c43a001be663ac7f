/*
 * Turns a response body into a JSONObject. HttpResponseReader reads the stream into a string, and
 * the text is logged under WebApiClient.TAG. A body starting with '[' is wrapped in a new object,
 * and any other body is parsed directly as an object.
 */
package com.meltario.vpn.webapi;

import net.jalvovia.client.parse.ParseResult;
import net.jalvovia.client.parse.ResponseParser;
import net.jalvovia.client.parse.HttpResponseReader;
import app.core.util.ErrorCodeException;
import app.core.util.ErrorType;
import app.core.util.Logger;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonResponseParser implements ResponseParser<JSONObject> {
    @Override
    public ParseResult<JSONObject> parse(InputStream stream, int cid) {
        // The cid is carried unchanged into the returned ParseResult.
        ParseResult<String> parseResult = new HttpResponseReader().read(stream, cid);

        try {
            Logger.info(WebApiClient.TAG, parseResult.data);
            JSONObject json;
            // a top-level array is wrapped under the "root" key
            if (parseResult.data.startsWith("[")) {
                json = new JSONObject();
                json.put("root", new JSONArray(parseResult.data));
            } else {
                json = new JSONObject(parseResult.data);
            }

            return new ParseResult<>(json, cid);
        } catch (JSONException exception) {
            exception.printStackTrace();
            // parse declares no checked exceptions, so ErrorCodeException is unchecked, and
            // callers see malformed JSON as a runtime PARSE_FAILED error.
            throw new ErrorCodeException(ErrorType.PARSE_FAILED, "Error parsing json response.", exception);
        }
    }
}
