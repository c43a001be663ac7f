/*
 * Turns a response body into a JSONObject for the HTTP framework. The body is read as text, logged
 * and then parsed. A body that is a top-level array is wrapped under the key "root", so callers
 * get an object either way.
 */
package com.meltario.freewaysdk.android.web;

import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.util.ErrorCodeException;
import app.core.util.ErrorType;
import net.jalvovia.client.parse.ParseResult;
import net.jalvovia.client.parse.ResponseParser;
import net.jalvovia.client.parse.HttpResponseReader;

final class JsonResponseParser implements ResponseParser<JSONObject> {
	
	JsonResponseParser() {
		
	}
	
	@Override
	public ParseResult<JSONObject> parse( InputStream stream, int contentLength ) {
		ParseResult<String> braveParseResult = new HttpResponseReader().read( stream, contentLength );
		try {
			JSONObject json = null;
			if( braveParseResult != null && braveParseResult.data != null ) {
				Logger.info(WebRequests.logPrefix, "", braveParseResult.data);
			}
			// Example: a body of [1,2] becomes {"root":[1,2]}, while a body of {"a":1} is parsed
			// as it is.
			if (braveParseResult.data.startsWith("[")) {
				json = new JSONObject();
				json.put("root", new JSONArray(braveParseResult.data));
			} else {
				json = new JSONObject( braveParseResult.data );
			}
			return new ParseResult<JSONObject>( json, contentLength );
		} catch( JSONException e ) {
			e.printStackTrace();
			throw new ErrorCodeException( ErrorType.PARSE_FAILED , Utils.decryptHexXor(""), e );
		}
	}
}
