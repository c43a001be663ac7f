/*
 * Extends the base request's body delivery with an optional Via header. After the base request
 * writes its part, the ADD_VIA_HEADER setting from the shared preference store decides whether a
 * fixed Via value is appended.
 */
package com.meltario.freewaysdk.android.web;

import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.utils.Logger;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import net.jalvovia.client.HttpRequest.HttpMethod;
import net.jalvovia.client.HttpSocketExecutor.HttpRequestMessage;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ResponseParser;

final class ViaHeaderFallbackRequest extends WebRequests.BaseRequest {
	ViaHeaderFallbackRequest(HttpMethod method, String path, ResponseHandler responseHandler, List<NameValuePair> parameters, ResponseParser parser, boolean disableRetry ) {
		super(method, path, responseHandler, parameters, parser, disableRetry);
	}
    
	@Override
	protected void deliverBody( Object message ) {
		// The base deliverBody runs first, so the Via header is added after whatever the base
		// request puts in the message.
		super.deliverBody(message);
		
		HttpRequestMessage request = (HttpRequestMessage) message;
		// The setting is read on each delivery, so a change applies to the next request without
		// building a new one.
		boolean doFallback = WebRequests.configManager.getBoolean(PreferenceStore.SettingKey.ADD_VIA_HEADER);
		if(doFallback){
			Logger.info(WebRequests.logPrefix, "");
			request.addHeader( new BasicNameValuePair( "Via", "gateway.example" ) );
		}
	}
}
