/*
 * Request for JSON responses whose cache bypass follows the session flag.
 * WebApiClient.setSessionState builds it with isStartSession, so START requests bypass the cache
 * and STOP requests do not, and deliverBody adds nothing to the outgoing message.
 */
package com.meltario.vpn.webapi;

import net.jalvovia.client.HttpRequest;
import net.jalvovia.client.Request;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ResponseParser;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class JsonRequest extends Request<JSONObject> {
    final boolean sessionStart;

    JsonRequest(HttpRequest.HttpMethod method, String url, ResponseHandler<JSONObject> handler, List<BasicNameValuePair> bodyParams, ResponseParser<JSONObject> parser, boolean isStartSession) {
        super(method, url, handler, bodyParams, parser);
        this.sessionStart = isStartSession;
    }

    @Override
    public boolean isBypassCache() {
        return sessionStart;
    }

    @Override
    protected void deliverBody(Object consumer) {
    }
}
