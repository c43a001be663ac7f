package com.meltario.freeway.android.endpoints;

import android.content.Context;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;

import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;

import net.jalvovia.client.Request;
import net.jalvovia.client.Request.BodyType;
import net.jalvovia.client.HttpRequest.HttpMethod;
import net.jalvovia.client.RequestManager;
import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests to the web API endpoints and submits them to the request manager.
 */

public class WebApiClient {
	
	/**
	 * A single manager is shared by every call in this class. The callback methods use submit with
	 * a handler, while the raw methods use execute and return its Response to the caller.
	 */
	private static final RequestManager requestManager = new RequestManager();
	
	
	static final String LOG_TAG = LogFormatter.formatMessage(LogModule.SPON_LIB, "WebApiProcessor");
	
	/**
	 * These shared parser instances are passed to every request. JSON_HANDLER is used with the
	 * JSONObject handlers and STRING_HANDLER with the raw string requests.
	 */
	public static final ResponseParser<JSONObject> JSON_HANDLER = new JsonResponseParser();
	public static final ResponseParser<String> STRING_HANDLER = new StringResponseParser();
	
	
	/**
	 * An immutable holder passed to every request builder. settings supplies the base API URL and
	 * the stored auth token and sandbox values.
	 */
	public static class RequestConfig {

		public final PreferenceHelper settings;
		public final boolean debug;
		public final boolean secure;

		public RequestConfig(PreferenceHelper settings, 
						boolean debug, boolean secure) {
			this.settings = settings;
			this.debug = debug;
			this.secure = secure;
		}

	}
	
	/**
	 * A fresh lookup through Injector.get is made on each call, so the bound implementation is
	 * resolved at call time rather than being held by this class.
	 */
	public static interface RequestService extends Injector.Component {
		

		/**
		 * Get a json response from a web request.
		 * 
		 * @param m
		 *            Http method
		 * @param url
		 * @param callback
		 *            An handler to handle the response.
		 * @return the request object
		 */
		Request<JSONObject> requestJson(HttpMethod m, String url, ResponseHandler<JSONObject> callback,
				List<BasicNameValuePair> params, ResponseParser<JSONObject> parser,
				RequestConfig configProvider);
		
	

		/**
		 * Get a raw string response from a web request.
		 * 
		 * @param m
		 *            Http method
		 * @param url
		 *            The url of the request.
		 * @param callback
		 *            An handler to handle the response.
		 * @param parser
		 *            The parser of the response.
		 * @return the request object
		 */
		Request<String> requestRaw(HttpMethod m, String url, ResponseHandler<String> callback,
				ResponseParser<String> parser, boolean isDebug);
		
		/**
		 * Every caller in this class passes its own isCached argument as this last flag.
		 */
		Request<JSONObject> requestJsonWithFlag(HttpMethod m, String url, ResponseHandler<JSONObject> callback,
				List<BasicNameValuePair> params, ResponseParser<JSONObject> parser,
				RequestConfig configProvider,  final boolean isDebug);
		
		/**
		 * This builds the whole request from the context and flags, and the caller supplies no URL
		 * or parser.
		 */
		Request<JSONObject> requestWithContext(ResponseHandler<JSONObject> callback,
				Context context, final boolean isOnboarded, RequestConfig configProvider, 
				List<BasicNameValuePair> params, final boolean isDebug, boolean isSendAppsList);
		
		/**
		 * This is used only by postSetUsageStats, and only when a non-negative read timeout is
		 * given.
		 */
		Request<JSONObject> requestJsonWithTimeout(HttpMethod m, String url,
				ResponseHandler<JSONObject> callback, List<BasicNameValuePair> params,
				ResponseParser<JSONObject> parser, RequestConfig configProvider, final boolean isDebug,
				final int apiReadTimeout);
		
	}
	
	
	
	/**
	 * Posts a content request with the content name and, if given, the content url.
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void postContentRequest(final ResponseHandler<JSONObject> callback,
			final String contentName, final String contentUrl, final RequestConfig configProvider,
			final boolean _isCached) throws InterruptedException {
		
			// No separator is added between the base URL and the endpoint name, so the base URL
			// must end with its own separator. With a base of "api.host/v1/", this gives the
			// scheme followed by "api.host/v1/contentRequest".
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"contentRequest";

			Logger.info(LOG_TAG, "FIRING :" + url);	
			JSONObject postObject = new JSONObject();
			
			try {
				// The token is read from preferences at call time, so a token stored later is
				// picked up by the next call.
				postObject.put("token", configProvider.settings.
						getStringValue(PrefKey.APP_AUTH_TOKEN, true));
				// With org.json, putting a null value removes the key, so a null contentName is
				// left out of the body rather than sent as null.
				postObject.put("contentName", contentName);
				
				// TextUtils.isEmpty is true for both null and "", so in either case the contentUrl
				// key is left out entirely.
				if (!TextUtils.isEmpty(contentUrl)) {

					postObject.put("contentUrl", contentUrl);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			
			// JSON posts pass null params. The serialized body is handed over through setName, and
			// setBodyType marks it as JSON; both are set after the request is built and before it
			// is submitted.
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider,
					_isCached);
			// A null postObject throws here after the request has been built, and nothing is
			// submitted.
			request.setName(postObject.toString());
			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}
	
	
	/**
	 * Posts the code to verify to the default api url.
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void postVerifyCode(final ResponseHandler<JSONObject> callback,
			final JSONObject postObject, final RequestConfig configProvider) throws InterruptedException {
		
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"verifyCode";

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJson(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider);
			request.setName(postObject.toString());
			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}
	
	/**
	 * Requests the state of the given topups.
	 * @param callback
	 * @param requestedTopupId
	 * @param configProvider
	 * @param _isCached
	 */
	public static void getTopupStatus(final ResponseHandler<JSONObject> callback,
			final String requestedTopupId, final RequestConfig configProvider,
			final boolean _isCached) throws InterruptedException {
		String url = ApiEndpoints.getScheme(true)
				+ ApiEndpoints.getApiBaseUrl(configProvider.settings)
				+"getTopupStatus";
		// The topup id is written to the log as well as sent.
		Logger.info(LOG_TAG, "Topup Id WebApiProcessor" + "requestTopupStatus"+ requestedTopupId);
		Logger.info(LOG_TAG, "FIRING :" + url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The id string is sent as a single "ids" parameter exactly as given.
		params.add(new BasicNameValuePair("ids",requestedTopupId));
		Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
				HttpMethod.GET, url, callback, params, JSON_HANDLER, configProvider, _isCached
				);
		// Submit the Request.
		requestManager.submit(request, null);
	}
	
	
	/**
	 * Posts the user data.
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void postSetUserData(final ResponseHandler<JSONObject> callback,
			final JSONObject postObject, final RequestConfig configProvider, final boolean _isCached) throws InterruptedException {
		
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"setUserdata";

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, _isCached);
			request.setName(postObject.toString());
			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}
	
	/**
	 * Posts a reset request with the given token.
	 * @param callback
	 * @param token
	 * @param configProvider
	 * @param isCached
	 */
	public static void postReset(final ResponseHandler<JSONObject> callback,
			final String token, final RequestConfig configProvider,
			final boolean isCached
		) throws InterruptedException {
		
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"reset";

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			JSONObject postObject = new JSONObject();
			
			try {
				postObject.put("token", token);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, isCached);
			request.setName(postObject.toString());
			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}
	
	
	/**
	 * Sends a GET request to the given url.
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void fetchUrl(final ResponseHandler<JSONObject> callback,
			final String url, final RequestConfig configProvider,
			final boolean isCached) throws InterruptedException {

			// The url is used as given, without a scheme or base URL.
			Logger.info(LOG_TAG, "FIRING :" + url);

			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.GET, url, callback, null, JSON_HANDLER, configProvider, isCached);

			requestManager.submit(request, null);
		}

	/**
	 * Function to make call to the api endpoints for sending the metadata to the server
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void postSetMetadata(final ResponseHandler<JSONObject> callback, String body,
								 final RequestConfig configProvider,
							 final boolean isCached) throws InterruptedException {

			// This URL is held without its scheme, and the scheme is prefixed separately for the
			// log and for the request. The address that is sent has the same shape as the other
			// endpoints.
			final String url =  ApiEndpoints.getApiBaseUrl(configProvider.settings) + "setMetadata";
			Logger.info(LOG_TAG, "FIRING :" + ApiEndpoints.getScheme(true) + url);

			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, ApiEndpoints.getScheme(true) + url, callback, null, JSON_HANDLER, configProvider,
					isCached);
		request.setBodyType(BodyType.JSON);
		// The body string is sent unchanged and is not parsed or checked as JSON here.
		request.setName(body);
			// Submit the Request.
			requestManager.submit(request, null);
		}

	/**
	 * Posts a subscription verification.
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void postVerifySubscription(final ResponseHandler<JSONObject> callback,
			final JSONObject postObject, final RequestConfig configProvider, final boolean isCached) throws InterruptedException {

			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"verifySubscription";

			Logger.info(LOG_TAG, "FIRING :" + url);			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, isCached);
			request.setName(postObject.toString());
			request.setBodyType(BodyType.JSON);
			// Submit the Request.
			requestManager.submit(request, null);
		}

	
	/**
	 * Posts an event to the log event api.
	 * @param callback
	 * @param body
	 * @param configProvider
	 * @param isCached
	 */
	
	public static void postLogEvent(final ResponseHandler<JSONObject> callback,
			final String body, final RequestConfig configProvider,
			final boolean isCached) throws InterruptedException {
		
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"logEvent";

			Logger.info(LOG_TAG, "FIRING :" + url);
			String postBody;
			postBody = body.replace("\\\\u", "\\u");
			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, isCached);
			request.setName(postBody.toString());
			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}
	
	
	/**
	 * Submits a request built by the request service from the given context.
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void sendWithContext(final ResponseHandler<JSONObject> callback,
			Context context, final boolean isBackKeyPressed,final RequestConfig configProvider,
			final boolean isProductLive, final String requestResetTimeStamp,
			final boolean isCached) throws InterruptedException {
	
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			// Arguments go by position, so isBackKeyPressed fills isOnboarded, isProductLive fills
			// isDebug and isCached fills isSendAppsList. The params list is passed empty.
			Request<JSONObject> request = Injector.get(RequestService.class).
					requestWithContext(callback , context, isBackKeyPressed, configProvider, 
							params, isProductLive, isCached);

			requestManager.submit(request, null);
		}

	/**
	 * Function to make call to the api endpoints for user subscribing.
	 * @param callback
	 * @param configProvider
	 * @param _isCached
	 */
	public static void postSubscribe(final ResponseHandler<JSONObject> callback,
			final JSONObject postObject, final RequestConfig configProvider, final boolean _isCached) throws InterruptedException {

			// The endpoint name depends on BrandConfig.isMyData(), so the same body goes to a
			// different endpoint per brand.
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+
					(BrandConfig.isMyData() ? "mydataSubscribeOtp" : "subscribeMCP");

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, _isCached);
			request.setName(postObject.toString());
			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}

	/**
	 * Sets the favorite status of a content.
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void postSetFavorite(final ResponseHandler<JSONObject> callback, final int contentId, final boolean favoriteStatus,
									   final RequestConfig configProvider, final boolean isCached) {

			String url =  ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings) + "setFavorite";
			Logger.info(LOG_TAG, "FIRING :" + url);

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Values are sent as form parameters, so contentId 42 becomes "42" and the flag becomes
		// "true" or "false". No JSON body type is set on this request.
		params.add(new BasicNameValuePair("contentId",Integer.toString(contentId)));
		params.add(new BasicNameValuePair("favoriteStatus",Boolean.toString(favoriteStatus)));

		Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
				HttpMethod.POST, url, callback, params, JSON_HANDLER, configProvider,isCached);

		// Submit the Request.
			requestManager.submit(request, null);
		}


	/**
	 * Posts a reward claim.
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void postClaimReward(final ResponseHandler<JSONObject> callback,
			final JSONObject postObject, final RequestConfig configProvider,final boolean _isCached) throws InterruptedException {
	
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"claimReward";

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, _isCached);
			request.setName(postObject.toString());
			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}
	
	/**
	 * Sends a GET request to the given path.
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void fetchPath(final ResponseHandler<JSONObject> callback,
			final String path, final RequestConfig configProvider,
			final boolean isCached) {
	
			// The path is passed unchanged as the request URL, with no scheme or base URL added.
			// It must therefore already be a full address.
			Logger.info(LOG_TAG, "FIRING :" + path);
		
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.GET, path, callback, null, JSON_HANDLER, configProvider, isCached);
			
			requestManager.submit(request, null);
		}

	/**
	 * Function to make call to verify MCP subscription
	 * @param callback The callback that one would provide to determine what the response should
	 * do.
	 * @param configProvider A config provider for the request.
	 */
	public static void postVerifySubscriptionMcp(final ResponseHandler<JSONObject> callback,
			final JSONObject postObject, final RequestConfig configProvider, final boolean isCached) throws InterruptedException {

			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"verifySubscriptionMCP";

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, isCached);
			request.setName(postObject.toString());
			request.setBodyType(BodyType.JSON);


			// Submit the Request.
			requestManager.submit(request, null);
		}
	
	
	/**
	 * Posts the session state.
	 * @param callback
	 * @param body
	 * @param configProvider
	 * @param isCached
	 */
	public static void postSetSessionState(final ResponseHandler<JSONObject> callback,
			final String body, final RequestConfig configProvider,
			final boolean isCached) throws InterruptedException {
			String url =  ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings) + 
					"setSessionState";

			Logger.info(LOG_TAG, "FIRING :" + url);


			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The state is sent as a form parameter rather than as a JSON body, so no body type is
			// set.
			params.add(new BasicNameValuePair("state", body));
			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, params, JSON_HANDLER, configProvider, isCached);

			// Submit the Request.
		requestManager.submit(request, null);
		}

	/**
	 * Posts a subscription purchase.
	 * @param callback
	 * @param configProvider
	 * @param _isCached
	 */
	public static void postPurchaseSubscription(final ResponseHandler<JSONObject> callback,
			final JSONObject postObject, final RequestConfig configProvider, final boolean _isCached) {

			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"purchaseSubscription";

			Logger.info(LOG_TAG, "FIRING :" + url);
			

			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, _isCached);
			request.setName(postObject.toString());
			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}

	public static void postSubscribeMydata(final ResponseHandler<JSONObject> callback,
										   final JSONObject body,
										   final RequestConfig configProvider,
										   final boolean _isCached) {

		String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+
				"subscribeMydataRequest";

		Logger.info(LOG_TAG, "FIRING :" + url);
		
		Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
				HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, _isCached);
		request.setName(body.toString());
		request.setBodyType(BodyType.JSON);

		// Submit the Request.
		requestManager.submit(request, null);
	}

	/**
	 * Posts an authentication request, to the external mydata url if myData is set.
	 * @param callback
	 * @param body
	 * @param myData
	 * @param configProvider
	 */
	public static void postAuthenticate(final ResponseHandler<JSONObject> callback,
			final JSONObject body, final boolean myData, final RequestConfig configProvider) throws InterruptedException {
			// The external mydata URL is used only when myData is true. Otherwise the default base
			// is used, and the endpoint name depends on ApiEndpoints.hasFederatedApi().
			String url = null;
			if(myData){
				url = ApiEndpoints.getScheme(true) + ApiEndpoints.getExternalMyDataUrl()+"authenticate";
			} else {
				url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)
						+ (ApiEndpoints.hasFederatedApi() ? "authenticateExternal" : "authenticate");
			}

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			// This uses requestJson, which takes no cache or debug flag, unlike most posts here.
			Request<JSONObject> request = Injector.get(RequestService.class).requestJson(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider);
			request.setName(body.toString());

			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}

	/**
	 * Posts a campaign claim.
	 * @param callback
	 * @param postObject
	 * @param configProvider
	 * @param _isCached
	 */
	public static void postClaimCampaign(final ResponseHandler<JSONObject> callback,
			final JSONObject postObject, final RequestConfig configProvider, final boolean _isCached) {
	
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"claimCampaign";

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, _isCached);
			request.setName(postObject.toString());
			request.setBodyType(BodyType.JSON);
			// Submit the Request.
			requestManager.submit(request, null);
		}

	/**
	 * Requests the topup denominations, for the given operator id if one is given.
	 * @param callback
	 * @param configProvider
	 */
	public static void getTopupDenominations(final ResponseHandler<JSONObject> callback,
			String operator, final RequestConfig configProvider, boolean isCached
	
			) throws InterruptedException {
		String url =  ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings) + 
				"getTopupDenominations";

		Logger.info(LOG_TAG, "FIRING :" + url);


		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A null or empty operator sends no "id" parameter at all.
		if(!TextUtils.isEmpty(operator)){
		params.add(new BasicNameValuePair("id", operator));
		}
		
		Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.GET, url, callback, params, JSON_HANDLER, configProvider, isCached);

			// Submit the Request.
		requestManager.submit(request, null);

	}
		

	/**
	 * Get the response from request.
	 * @param url
	 * @param isCached
	 * @return
	 */
	public static Response<String> postRaw(String url, JSONObject body, boolean isCached) throws InterruptedException {
		// The handler is null and the Response comes back from execute instead of from a callback.
		Logger.info(LOG_TAG, "FIRING :" + url);
		Request<String> request = Injector.get(RequestService.class).requestRaw(
				HttpMethod.POST, url, null, STRING_HANDLER, isCached);
		request.setName(body.toString());
		request.setBodyType(BodyType.JSON);
		return requestManager.execute(request);
	}

	/**
	 * Method to get the reward status
	 * @param callback
	 * @param ids
	 * @param configProvider
	 * @param isCached
	 */
	public static void getRewardStatus(final ResponseHandler<JSONObject> callback,
			String ids,final RequestConfig configProvider, boolean isCached) throws InterruptedException {
	
		String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
				"getRewardStatus";

		Logger.info(LOG_TAG, "FIRING :" + url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ids", ids));
		Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
				HttpMethod.GET, url, callback, params, JSON_HANDLER, configProvider, isCached);

		// Submit the Request.
		requestManager.submit(request, null);
		}

	
	/**
	 * The campaign completion callback.
	 * @param callback
	 * @param body
	 * @param configProvider
	 * @param isCached
	 */
	public static void postCampaignCompletionCallback(final ResponseHandler<JSONObject> callback,
			final JSONObject body,
			final RequestConfig configProvider,
			final boolean isCached) throws InterruptedException {
		
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"campaignCompletionCallback";

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, isCached);
			request.setName(body.toString());
			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}

	
	/**
	 * Get the response from request.
	 * @param url
	 * @param isCached
	 * @return
	 */
	public static Response<String> postRawAlt(String url, JSONObject body, boolean isCached) throws InterruptedException {
		Logger.info(LOG_TAG, "FIRING :" + url);
		Request<String> request = Injector.get(RequestService.class).requestRaw(
				HttpMethod.POST, url, null, STRING_HANDLER, isCached);
		request.setName(body.toString());
		request.setBodyType(BodyType.JSON);
		return requestManager.execute(request);
}
	
	/**
	 * Get the response from request.
	 * @param url
	 * @param isCached
	 * @return
	 */
	public static Response<String> postRawOther(String url, JSONObject body, boolean isCached) throws InterruptedException {
		Logger.info(LOG_TAG, "FIRING :" + url);
		Request<String> request = Injector.get(RequestService.class).requestRaw(
				HttpMethod.POST, url, null, STRING_HANDLER, isCached);
		request.setName(body.toString());
		request.setBodyType(BodyType.JSON);
		return requestManager.execute(request);
	}
	
	/**
	 * Posts a topup request.
	 * @param callback
	 * @param configProvider
	 * @param _isCached
	 */
	public static void postTopup(final ResponseHandler<JSONObject> callback,	
			String operatorId,String productType,String productValue,String mobile, final RequestConfig configProvider,
								 final boolean _isCached) throws InterruptedException {
		
			String url =  ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings) + "topup";

			Logger.info(LOG_TAG, "FIRING :" + url);
			JSONObject object = new JSONObject();
			try {
				// A null operatorId, productType or productValue removes that key under org.json
				// rules.
				object.put("token", configProvider.settings.
									getStringValue(PrefKey.APP_AUTH_TOKEN, true));
				object.put("id",operatorId);
				object.put("type",productType);
				object.put("amount",productValue);
				
				// shortCode is added only when mobile is neither null nor empty.
				if(!TextUtils.isEmpty(mobile)){
				object.put("shortCode",mobile);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		    Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
		    		HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, _isCached);	
		    request.setName(object.toString());
			request.setBodyType(BodyType.JSON);
			// Submit the Request.
			requestManager.submit(request, null);
		}


	/**
	 * Posts the code to verify to the fed api url.
	 * @param callback
	 * @param postObject
	 * @param configProvider
	 */
	public static void postVerifyCodeDefault(final ResponseHandler<JSONObject> callback,
			final JSONObject postObject, final RequestConfig configProvider) throws InterruptedException {
			// The fed API URL takes no settings, so the base URL here does not depend on
			// configProvider.
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getFederatedApiUrl() + "verifyCode";

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			Request<JSONObject> request = Injector.get(RequestService.class).requestJson(
					HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider);
			request.setName(postObject.toString());

			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}

	/**
	 * Checks the country support, sending the sandbox key when sandbox mode is set.
	 * @param callback
	 * @param configProvider
	 */
	public static void getCountrySupport(final ResponseHandler<JSONObject> callback, final RequestConfig configProvider, boolean isCached
	
			) throws InterruptedException {
		String url =  ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings) + 
				"checkCountrySupport";

		Logger.info(LOG_TAG, "FIRING :" + url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// sandboxKey is sent only while the IS_SANDBOX_KEY preference is true, and otherwise the
		// parameter list stays empty.
		if(configProvider.settings.getBooleanValue(PrefKey.IS_SANDBOX_KEY, true))
		{
			
			params.add(new BasicNameValuePair("sandboxKey", configProvider.settings.getStringValue(PrefKey.SANDBOX_KEY, true)));
		
		}
	
		Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
					HttpMethod.GET, url, callback, params, JSON_HANDLER, configProvider, isCached);

			// Submit the Request.
			requestManager.submit(request, null);
	}

	
	public static void postPromoRewardConversion(final ResponseHandler<JSONObject> callback,
			final String adapter, final String earning,  final RequestConfig configProvider,
			boolean isCached
	
	) throws InterruptedException {
		String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
				"promoRewardConversionCallback";

		Logger.info(LOG_TAG, "FIRING :" + url);
		
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Both values go as form parameters on a POST, and no JSON body type is set.
		params.add(new BasicNameValuePair("adapter", adapter));
		params.add(new BasicNameValuePair("earning", earning));
		
		Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
				HttpMethod.POST, url, callback, params, JSON_HANDLER, configProvider, isCached
				);
	
		requestManager.submit(request, null);

	}
	
	public static void postSetUsageStats(final ResponseHandler<JSONObject> callback,
			final String body, final RequestConfig configProvider,
			final boolean isCached, final int apiReadTimeout) throws InterruptedException {
	
			String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings)+ 
					"setUsageStats";

			Logger.info(LOG_TAG, "FIRING :" + url);
			
			// Both branches below assign the request, so it is never null when setName is called.
			Request<JSONObject> request = null;
			
			RequestService requestService = Injector.get(RequestService.class);
			
			Logger.info(LOG_TAG, "FIRING : apiReadTimeOut: "
					+ apiReadTimeout);
			 
			// A negative timeout means the default read timeout is used.
			if(apiReadTimeout>-1){
					request = requestService.requestJsonWithTimeout(
						HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, isCached, apiReadTimeout);
			} else {
					request = requestService.requestJsonWithFlag(
							HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider, isCached);
			}
			
			// The body string is sent unchanged, whichever builder made the request.
			request.setName(body);
			request.setBodyType(BodyType.JSON);

			// Submit the Request.
			requestManager.submit(request, null);
		}
	
	/**
	 * Requests the weather for the given location.
	 * @param callback
	 * @param configProvider
	 */
	public static void getWeather(final ResponseHandler<JSONObject> callback, String phoneKey,
									String userLatitude, String userLongitude,
									final RequestConfig configProvider, boolean isCached
			) throws InterruptedException {
		String url =  ApiEndpoints.getScheme(true) + ApiEndpoints.getApiBaseUrl(configProvider.settings) +
				"weather";

		Logger.info(LOG_TAG, "FIRING :" + url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
		// The phoneKey is sent under the "token" name. Latitude and longitude are passed as the
		// given strings, with no check on format or range.
		params.add(new BasicNameValuePair("token",phoneKey));
		params.add(new BasicNameValuePair("lat",userLatitude));
		params.add(new BasicNameValuePair("long",userLongitude));

		Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
				HttpMethod.GET, url, callback, params, JSON_HANDLER, configProvider, isCached);

		// Submit the Request.
		requestManager.submit(request, null);

	}

	public static void fetchPage(final ResponseHandler<JSONObject> callback, 
			final String url, final RequestConfig configProvider, final boolean isCached) throws InterruptedException {
		
		Logger.info(LOG_TAG, "FIRING :"+url);
		Request<JSONObject> request = Injector.get(RequestService.class).requestJsonWithFlag(
				HttpMethod.GET, url, callback, null, JSON_HANDLER, configProvider, isCached);

		// Submit the Request.
		requestManager.submit(request, null);
	
	}


	/**
	 * Get the response from request.
	 * @param url
	 * @param isCached
	 * @return
	 */
	public static Response<String> getRaw(String url, boolean isCached) throws InterruptedException {
		// This is a GET with no body, so no body type is set.
		Logger.info(LOG_TAG, "FIRING :" + url);
		Request<String> request = Injector.get(RequestService.class).requestRaw(
				HttpMethod.GET, url, null, STRING_HANDLER, isCached);
		return requestManager.execute(request);
	}

	/**
	 * Get the response from request.
	 * @param url
	 * @param isCached
	 * @return
	 */
	public static Response<String> postRawWithBody(String url, JSONObject body, boolean isCached) throws InterruptedException {
		Logger.info(LOG_TAG, "FIRING :" + url);
		Request<String> request = Injector.get(RequestService.class).requestRaw(
				HttpMethod.POST, url, null, STRING_HANDLER, isCached);
		request.setName(body.toString());
		request.setBodyType(BodyType.JSON);
		return requestManager.execute(request);
	}

	/**
	 * Posts an authentication request to the fed api url.
	 * @param callback
	 * @param body
	 * @param configProvider
	 */
	public static void postAuthenticateDefault(final ResponseHandler<JSONObject> callback,
									  final JSONObject body,
									  final RequestConfig configProvider) throws InterruptedException {
		// This uses the fed API URL and requestJson, so no cache flag is passed.
		String url = ApiEndpoints.getScheme(true) + ApiEndpoints.getFederatedApiUrl() + "authenticate";

		Logger.info(LOG_TAG, "FIRING :" + url);

		Request<JSONObject> request = Injector.get(RequestService.class).requestJson(
				HttpMethod.POST, url, callback, null, JSON_HANDLER, configProvider);
		request.setName(body.toString());

		request.setBodyType(BodyType.JSON);

		// Submit the Request.
		requestManager.submit(request, null);
	}

}
