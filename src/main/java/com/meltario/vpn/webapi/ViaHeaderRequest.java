/*
 * JsonPostRequest variant used by getManifest that never bypasses the cache. After the parent has
 * delivered its body, it adds a Via header to the outgoing message when the ADD_VIA_HEADER
 * preference reads true.
 */
package com.meltario.vpn.webapi;

import net.jalvovia.client.HttpRequest.HttpMethod;
import net.jalvovia.client.HttpSocketExecutor;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ResponseParser;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class ViaHeaderRequest extends WebApiClient.JsonPostRequest {
    ViaHeaderRequest(HttpMethod method, String url, ResponseHandler<JSONObject> handler, List<BasicNameValuePair> bodyParams, ResponseParser<JSONObject> parser, boolean authenticated) {
        super(method, url, handler, bodyParams, parser, authenticated);
    }

    @Override
    public boolean isBypassCache() {
        return false;
    }

    @Override
    protected void deliverBody(Object consumer) {
        super.deliverBody(consumer);
        // The consumer is cast to HttpSocketExecutor.HttpRequestMessage, so a consumer of any
        // other type throws ClassCastException.
        HttpSocketExecutor.HttpRequestMessage message = (HttpSocketExecutor.HttpRequestMessage) consumer;
        // getBoolean uses Boolean.parseBoolean on the stored string, so only "true" in any letter
        // case enables the header; the default "false" leaves it off.
        if (WebApiClient.preferences.getBoolean(VpnPreferences.PreferenceKey.ADD_VIA_HEADER)) {
            message.addHeader(new BasicNameValuePair("Via", "via.gateway.example"));
        }

    }
}
