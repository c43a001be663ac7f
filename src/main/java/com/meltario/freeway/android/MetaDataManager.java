/*
 * Builds and uploads a device metadata request. buildRequestJson gathers the stored auth token,
 * locales, app version, an optional id, operator codes from the network and SIM, and device
 * details. setMetaDataWithProfile adds an optional profile and posts the request through
 * WebApiClient with a MetaDataResponseHandler. initialize must run first, because preferences,
 * configManager, requestConfig and handler are only assigned there. Callers set the listener, and
 * this class calls it only when posting is interrupted.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.common.ProgressListener;
import com.meltario.freeway.android.endpoints.WebApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataManager implements Injector.Component {
    CatalogManager apiService;
    private WebApiClient.RequestConfig requestConfig;
    private FreewaySDKManager configManager;
    private Handler handler;

    public interface MetaDataCallback {
        void onResponse(String returnValue);
        void onFailure();
    }

    PreferenceHelper preferences = null;
    private Context context;
    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "MetaDataManager");

    public MetaDataCallback listener;

    public MetaDataManager(Context context) {
        this.context = context;
    }


    /**
     * Nests the standard-form locale under extraInfo, while the request's top-level locale comes
     * from AppUtils.getActiveLocale.
     */
    private JSONObject buildExtraInfo() throws JSONException {
        JSONObject extraInfo = new JSONObject();
        extraInfo.put("deviceLocale", AppUtils.getActiveLocaleStandard());
        return extraInfo;
    }

    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();

        // Each part of the request has its own try block, so a JSONException in one part is
        // printed and the later parts are still added.
        try {
            json.put("token", preferences.getStringValue(PrefKey.APP_AUTH_TOKEN, true));
            // CurrentLocale
            json.put("locale", AppUtils.getActiveLocale());

            json.put("extraInfo", buildExtraInfo());

            json.put("platform", "ANDROID");
            json.put("appVersion", AppUtils.getVersionName(AppContext.getContext()));
            String cleverTapId = AppUtils.getCleverTapId(context);
            if (!TextUtils.isEmpty(cleverTapId)) {
                json.put("clevertapId", cleverTapId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean isNetworkRoaming = ConnectivityUtil.getNetworkState(AppContext.getContext()).isRoaming();
        final String[] networkOperatorParts = NetworkUtils.getNetworkOperatorParts(context);
        final String[] simOperatorParts = NetworkUtils.getSimOperatorParts(context);
        // Operator codes are written only when both the network and SIM lookups return non-empty
        // arrays. Index 0 is read as the MCC and index 1 as the MNC.
        if (networkOperatorParts != null && networkOperatorParts.length > 0 && simOperatorParts != null && simOperatorParts.length > 0) {
            try {
                JSONObject operator = new JSONObject();
                operator.put("operatorId", preferences.getInt(PrefKey.RECENT_OPERATOR_ID, true));
                // When the SDK is initialized and the SIMULATE_NETWORK preference is set, the
                // codes come from OperatorUtils and roaming is reported as false instead of the
                // real network state.
                if (configManager.isSdkInitialized() && preferences.getBooleanValue(PrefKey.SIMULATE_NETWORK, true)) {
                    operator.put("roamingState", false);
                    operator.put("operatorMCC", OperatorUtils.getNetworkOperatorParts(context)[0]);
                    operator.put("operatorMNC", OperatorUtils.getNetworkOperatorParts(context)[1]);
                    operator.put("networkMCC", OperatorUtils.getSimOperatorParts(context)[0]);
                    operator.put("networkMNC", OperatorUtils.getSimOperatorParts(context)[1]);
                } else {
                    operator.put("roamingState", isNetworkRoaming);
                    operator.put("operatorMCC", networkOperatorParts[0]);
                    operator.put("operatorMNC", networkOperatorParts[1]);
                    operator.put("networkMCC", simOperatorParts[0]);
                    operator.put("networkMNC", simOperatorParts[1]);
                }
                json.put("operator", operator);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
                    // An empty operator object is still added, so the request always carries an
                    // operator key.
                    JSONObject operator = new JSONObject();
                	try {
						 json.put("operator", operator);
					} catch (JSONException e) {
						e.printStackTrace();
					}
        }
        try {
            JSONObject dev = new JSONObject();
            // The device version comes from NetworkUtils' cached value and is sent alongside the
            // platform brand.
            dev.put("version", NetworkUtils.getCachedValue());
            dev.put("brand", Build.BRAND);
            json.put("device", dev);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(MetaDataCallback listener) {
        this.listener = listener;
    }
    
    public void setMetaData(ProgressListener progressListener) {
 	   setMetaDataWithProfile(progressListener, null);
    }

    public void setMetaDataWithProfile(ProgressListener progressListener, JSONObject profile) {
        Logger.info(TAG, "setMetaData api call");
        // The start time is also passed to the response handler, together with the profile and the
        // progress listener.
        long fetchMetaSTime = System.currentTimeMillis();
        AppUtils.logApiTiming(0L, fetchMetaSTime, "setMetaData");
        final JSONObject requestJson = buildRequestJson();
        if (profile != null) {
        	// A null profile, which is what setMetaData passes, leaves the request without a
        	// profile key.
        	putProfile(requestJson, profile);
        }
        final String jsonString = requestJson.toString();
        // The payload carries the auth token, so only its size is logged
        Logger.info(TAG, "Json to upload: " + jsonString.length() + " chars");

       // apiService is looked up from the Injector on every call.
       apiService =  Injector.get(CatalogManager.class);
        try {
				ResponseHandler responseHandler = new MetaDataResponseHandler(this, handler, null == BaseFreewayApplication2.currentActivity ? null : BaseFreewayApplication2.currentActivity.dialogManager, BaseFreewayApplication2.currentActivity, true, fetchMetaSTime, profile, progressListener);
				    WebApiClient.postSetMetadata(responseHandler, jsonString, requestConfig,true);
		} catch (InterruptedException e) {
			e.printStackTrace();

			// Only an InterruptedException from posting reaches the listener here; other outcomes
			// go to the response handler.
			if(listener!=null)
			listener.onFailure();
		}
       
    }

	private void putProfile(JSONObject requestJson, JSONObject profile) {
		try {
			requestJson.put("profile", profile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    boolean enabled;
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public void initialize() {
    	configManager = Injector.get(FreewaySDKManager.class);
        preferences = Injector.get(PreferenceHelper.class);
        requestConfig = new WebApiClient.RequestConfig(preferences, false, false);
        // Handler() binds to the calling thread's Looper, so initialize must run on a thread that
        // has one.
        handler = new Handler();
    }
}
