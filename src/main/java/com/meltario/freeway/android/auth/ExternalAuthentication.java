/*
 * Sends a phone number for authentication and then a verification code, and routes each server
 * response to one registered ExternalAuthCallback. A single lazily created instance keeps the last
 * phone number and country code, a request configuration built once from preferences, and the
 * callback that the response handlers read when a reply arrives. Each start method stores its
 * inputs, builds the JSON body from those fields, and posts it through WebApiClient. The handler
 * it uses carries a dialog helper from the current activity when one exists.
 */
package com.meltario.freeway.android.auth;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalAuthentication {
    private static String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB,
            "ExternalAuthentication");

    private static ExternalAuthentication instance = null;

    /**
     * Package-private so the response handlers can read it. It may be null, and then responses get
     * only the base handling.
     */
    ExternalAuthCallback callback;

    private String countryCode = null;
    private String phoneNumber = null;
    private PreferenceHelper settings;
    private WebApiClient.RequestConfig requestParams;

    private ExternalAuthentication() {
        settings = Injector.get(PreferenceHelper.class);
        requestParams = new WebApiClient.RequestConfig(settings, false, false);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ExternalAuthentication getInstance() {
        if(instance == null) {
            instance = new ExternalAuthentication();
        }

        return instance;
    }

    /**
     * Reads the fields set by the start methods, so they must be assigned before this runs. A null
     * value leaves its key out, because JSONObject.put removes the mapping on null.
     */
    private JSONObject buildPhoneJson() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("phoneNumber", phoneNumber);
            jsObj.put("countryCode", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsObj;
    }

    private JSONObject buildVerifyJson(String verCode) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("code", verCode);
            jsObj.put("phoneNumber", phoneNumber);
            jsObj.put("countryCode", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsObj;
    }

    public void setCallback(ExternalAuthCallback callback) {
        Logger.info(TAG, "External authenticate callback registered callback => " + callback);
        this.callback = callback;
    }

    /**
     * Clears only when the given callback is the registered one, so a stale owner cannot remove a
     * newer registration.
     */
    public void clearCallback(ExternalAuthCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    /**
     * Start authentication of user using country code and phone number.
     *
     * @param activity     Reference to activity
     * @param countryCode  Country code of the user's phone number
     * @param phoneNumber  Phone Number of user
     */
    public void startAuthentication(Handler handler, Activity activity, String countryCode, String phoneNumber) {
        Logger.info(TAG, "context => " + (activity != null) + " countryCode => " + countryCode + " phoneNumber => " + phoneNumber);
        // Both the country code and the phone number must be non-empty; otherwise nothing is sent
        // and the callback is never invoked.
        if (activity != null && !TextUtils.isEmpty(countryCode) &&
                !TextUtils.isEmpty(phoneNumber)) {
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;

            BaseActivity currActivity = BaseFreewayApplication2.currentActivity;
            DialogHelper dialogHelper = null;
            if(currActivity != null)
                dialogHelper = currActivity.dialogManager;

            try {
                AuthResponseHandler client = new AuthResponseHandler(this, handler, dialogHelper, activity, true);
                // If building the handler or posting throws, the exception is only printed and no
                // callback method runs.
                WebApiClient.postAuthenticateDefault(client, buildPhoneJson(), requestParams);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }else{
            Logger.info(TAG, "Invalid params to perform external authentication");
        }

    }

    /**
     * Sends the verification code entered by the user for validation.
     *
     * @param activity Reference to activity
     * @param verCode  Verification code entered by user
     * @param countryCode  Country code of the user's phone number
     * @param phoneNumber  Phone Number of user
     */
    public void startVerification(Handler handler, Activity activity, String verCode, String countryCode, String phoneNumber) {
        Logger.info(TAG, "context => " + (activity != null) + " code => " + verCode);
        // Only the code is checked here. The country code and phone number are stored as given,
        // even when empty or null, and they overwrite the values from startAuthentication.
        if (activity != null && !TextUtils.isEmpty(verCode)) {
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;
            BaseActivity baseActivity = BaseFreewayApplication2.currentActivity;
            DialogHelper dialogHelper = null;
            if(baseActivity != null)
                dialogHelper = baseActivity.dialogManager;

            try {
                VerifyResponseHandler client = new VerifyResponseHandler(this, handler, dialogHelper, activity, true);
                WebApiClient.postVerifyCodeDefault(client, buildVerifyJson(verCode), requestParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Logger.info(TAG, "Invalid params to perform external verification");
        }

    }

}
