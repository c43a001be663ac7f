/*
 * Extends a RequestFactory JSON request so that, on top of the parent's headers, it can send an
 * If-Modified-Since header, letting the server answer a conditional request without resending
 * unchanged content. The date string is stored exactly as passed to the constructor.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import net.jalvovia.client.HttpRequest;
import net.jalvovia.client.HttpSocketExecutor;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ResponseParser;

import com.meltario.freeway.android.endpoints.WebApiClient;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class IfModifiedSinceRequest extends RequestFactory.HeaderJsonRequest
{
    final RequestFactory outer;
    final String ifModifiedSince;

    IfModifiedSinceRequest(RequestFactory paramRequestFactory, HttpRequest.HttpMethod paramHttpMethod, String paramString1, ResponseHandler paramResponseHandler, List paramList, ResponseParser paramResponseParser, WebApiClient.RequestConfig paramRequestConfig, boolean paramBoolean, String paramString2)
    {
        super(paramHttpMethod, paramString1, paramResponseHandler, paramList, paramResponseParser, paramRequestConfig, paramBoolean);
        this.outer = paramRequestFactory;
        this.ifModifiedSince = paramString2;
    }

    @Override
    protected void deliverBody(Object paramObject)
    {
        // The parent's body handling runs first, and then the extra header is added to the same
        // message. The argument must be an HttpSocketExecutor.HttpRequestMessage, or the cast
        // throws.
        super.deliverBody(paramObject);
        HttpSocketExecutor.HttpRequestMessage localHttpRequestMessage = (HttpSocketExecutor.HttpRequestMessage)paramObject;
        // A null or empty date sends no header, and the request then behaves like an ordinary one.
        if (!TextUtils.isEmpty(this.ifModifiedSince))
            localHttpRequestMessage.addHeader(new BasicNameValuePair("If-Modified-Since", this.ifModifiedSince));
    }
}
