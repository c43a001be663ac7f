package com.meltario.freewaysdk.android.web;

import net.jalvovia.client.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * What one request sent and got back, for the SET_NETWORK_INFO event.
 */
public class WebRequestInfo {
    public Response response;
    public final Map<String, String> headers = new HashMap<>();
    public String headerLines;
    public String requestLine;
    public String body;
}
