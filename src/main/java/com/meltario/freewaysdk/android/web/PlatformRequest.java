/*
 * Adds only the upper-cased platform header to an outgoing request. Unlike the other request types
 * here, its constructor takes no retry switch and passes five arguments to the base request.
 */
package com.meltario.freewaysdk.android.web;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import net.jalvovia.client.HttpRequest.HttpMethod;
import net.jalvovia.client.HttpSocketExecutor.HttpRequestMessage;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ResponseParser;

final class PlatformRequest extends WebRequests.BaseRequest {
	
	PlatformRequest( HttpMethod method, String path, ResponseHandler responseHandler, List<NameValuePair> parameters, ResponseParser parser ) {
        super( method, path, responseHandler, parameters, parser );
    }
    
	@Override 
	protected void deliverBody( Object message ) {
		// The framework passes the message as Object; anything other than an HttpRequestMessage
		// makes this cast throw ClassCastException.
		HttpRequestMessage request = (HttpRequestMessage) message;
		request.addHeader( new BasicNameValuePair( "platform", "Android".toUpperCase( Locale.ENGLISH ) ) );
	}
}
