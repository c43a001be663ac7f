/*
 * Reads an HTTP response body as plain text through HttpResponseReader, logs it under the web
 * client's tag, and returns the reader's result unchanged, status code included.
 */
package com.meltario.freeway.android.endpoints;

import net.jalvovia.client.parse.HttpResponseReader;
import net.jalvovia.client.parse.ParseResult;
import net.jalvovia.client.parse.ResponseParser;
import com.meltario.freeway.android.AppUtils;

import java.io.InputStream;

public final class StringResponseParser implements ResponseParser<String> {
    @Override
    public ParseResult<String> parse(InputStream is, int statusCode) {
        ParseResult<String> result = new HttpResponseReader().read(is, statusCode);
        AppUtils.logLongMessage(WebApiClient.LOG_TAG, "String Response: " + result.data);
        return result;
    }
}
