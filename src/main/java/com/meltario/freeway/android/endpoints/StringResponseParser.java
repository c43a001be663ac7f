package com.meltario.freeway.android.endpoints;

import app.core.lib.net.http.HttpResponseReader;
import app.core.lib.net.http.ParseResult;
import app.core.lib.net.http.ResponseParser;
import com.meltario.freeway.android.AppUtils;

import java.io.InputStream;

final class StringResponseParser implements ResponseParser<String> {
    @Override
    public ParseResult<String> parse(InputStream is, int statusCode) {
        ParseResult<String> result = new HttpResponseReader().read(is, statusCode);
        AppUtils.logLongMessage(Endpoints.LOG_TAG, "String Response: " + result.content);
        return result;
    }
}
