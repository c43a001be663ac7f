package com.meltario.freewaysdk.android.web;

import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.util.ErrorCodeException;
import app.core.util.ErrorType;
import app.sdk.core.http.parser.ParseResult;
import app.sdk.core.http.parser.ResponseParser;
import app.sdk.core.http.parser.StringResponseParser;

final class JsonResponseParser implements ResponseParser<JSONObject> {
	
	JsonResponseParser() {
		
	}
	
	@Override
	public ParseResult<JSONObject> parse( InputStream stream, int contentLength ) {
		ParseResult<String> braveParseResult = new StringResponseParser().parse( stream, contentLength );
		try {
			JSONObject json = null;
			if( braveParseResult != null && braveParseResult.value != null ) {
				Logger.info(WebRequests.logPrefix, "", braveParseResult.value);
			}
			if (braveParseResult.value.startsWith("[")) {
				json = new JSONObject();
				json.put("root", new JSONArray(braveParseResult.value));
			} else {
				json = new JSONObject( braveParseResult.value );
			}
			return new ParseResult<JSONObject>( json, contentLength );
		} catch( JSONException e ) {
			e.printStackTrace();
			throw new ErrorCodeException( ErrorType.PARSE_FAILED , Utils.decryptHexXor(""), e );
		}
	}
}
