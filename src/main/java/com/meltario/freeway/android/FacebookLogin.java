/*
 * Keeps one shared instance that runs a Facebook login for the public_profile and email
 * permissions and then a Graph API request chosen by a stored RequestType. loginWithType records
 * that type, starts the login and registers a new CallbackManager with a FacebookLoginCallback
 * holding this instance. The hosting activity must forward its onActivityResult here so that
 * manager receives the login result. fetchData turns the stored type into a user-detail or friends
 * request, and listener holds whatever LoginCallback setListener last set, or null after
 * clearListener.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.util.LogFormatter;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 
 * Implementation of Facebook login. Supported request types 
 *  (1) User details : public_profile, email 
 *  (2) User friends 
 *
 */
public class FacebookLogin {

  static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "FacebookHandler");
  private static FacebookLogin instance = null;
  private CallbackManager callbackManager;
  /**
   * login() uses this value, and loginWithType overwrites it, so the last explicit type becomes
   * the default for later plain logins.
   */
  RequestType requestType = RequestType.USER_DETAIL;
  LoginCallback listener;

  private FacebookLogin() {
  }

  public static FacebookLogin getInstance() {
    if (null == instance) {
      instance = new FacebookLogin();
    }
    return instance;
  }

  public void requestUserDetail() {

    GraphRequest request = GraphRequest.a(AccessToken.getCurrentAccessToken(), new GraphObjectCallback(this));

    Bundle params = new Bundle();
    // The comma-separated fields parameter names the profile fields the Graph API should return.
    params.putString("fields",
        "id,name,first_name,last_name,age_range,link,gender,locale,picture,timezone,updated_time,verified,email");
    request.setParameters(params);
    request.c();
  }

  public void clearListener() {

    listener = null;

  }

  public void requestFriends() {
    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, new GraphErrorCallback(this)).c();

  }

  public void setListener(LoginCallback listener) {
    this.listener = listener;

  }


  public void login(Activity activity) {
    loginWithType(activity, requestType);
  }

  public void loginWithType(Activity activity, RequestType requestType) {
    this.requestType = requestType;
    LoginManager.getInstance().b(activity, Arrays.asList(new String[]{"public_profile", "email"}));
    // Each login creates a new manager, so only the latest registration receives results forwarded
    // through onActivityResult.
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
  }

  void fetchData(RequestType requestType) {
    // A null requestType throws NullPointerException here.
    switch(requestType) {
      case USER_DETAIL:
        requestUserDetail();
        break;
      case USER_FRIENDS:
        requestFriends();
        break;
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Before the first login callbackManager is null and forwarded results are ignored.
    if(null != callbackManager)
        callbackManager.onActivityResult(requestCode, resultCode, data);  
  }

  public interface LoginCallback {
    public void onSuccess(JSONObject object);
    public void error();
  }

  public enum RequestType {
    USER_DETAIL,
    USER_FRIENDS
  }

}
