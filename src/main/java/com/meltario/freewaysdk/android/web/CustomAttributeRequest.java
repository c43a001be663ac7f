/*
 * Builds the headers for a request that carries device metadata and, when present, a custom
 * attribute. deliverBody receives the framework's outgoing message and adds three headers: a user
 * agent naming the Android release, the device-metadata value and an upper-cased platform name. It
 * then adds custom-attribute only when that value is non-empty.
 */
package com.meltario.freewaysdk.android.web;

import android.os.Build;
import android.text.TextUtils;

import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import net.jalvovia.client.HttpRequest.HttpMethod;
import net.jalvovia.client.HttpSocketExecutor.HttpRequestMessage;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ResponseParser;

final class CustomAttributeRequest extends WebRequests.BaseRequest {
	
	final String deviceMetadata;
	final String customAttribute;
	
	/**
	 * Passes the HTTP settings, including the retry switch, to the base request and keeps the two
	 * header values for deliverBody to read later.
	 */
	CustomAttributeRequest( HttpMethod method, String path, ResponseHandler responseHandler, List<NameValuePair> parameters, ResponseParser parser, boolean disableRetry, String deviceMetadata, String customAttribute ) {
        super( method, path, responseHandler, parameters, parser, disableRetry );
        this.deviceMetadata = deviceMetadata;
        this.customAttribute = customAttribute;
    }
    
	@Override 
	protected void deliverBody( Object message ) {
		HttpRequestMessage request = (HttpRequestMessage) message;
		request.addHeader( new BasicNameValuePair( "User-Agent", "Android " + Build.VERSION.RELEASE ) );
		Logger.info(WebRequests.logPrefix, "", String.format( Utils.decryptHexXor(""), deviceMetadata ) );
		request.addHeader( new BasicNameValuePair( "device-metadata", deviceMetadata ) );
		// "Android".toUpperCase(Locale.ENGLISH) gives ANDROID; a fixed locale keeps the result
		// stable under locales with other casing rules, such as Turkish, where the i would change.
		request.addHeader( new BasicNameValuePair( "platform", "Android".toUpperCase( Locale.ENGLISH ) ) );
		
		// TextUtils.isEmpty is true for both null and a zero-length string, so either one sends
		// only the three fixed headers and skips both the log and custom-attribute.
		if ( !TextUtils.isEmpty(customAttribute))
		{
			Logger.info(WebRequests.logPrefix, "", String.format( Utils.decryptHexXor(""), customAttribute ) );
			request.addHeader( new BasicNameValuePair( "custom-attribute", customAttribute));
		}
	}
}
