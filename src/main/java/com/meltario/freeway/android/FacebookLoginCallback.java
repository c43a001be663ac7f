/*
 * Receives the outcome of a Facebook login on behalf of FacebookLogin. A cancel or an error calls
 * error() on the outer listener when one is set, while a success asks the outer object to fetch
 * data for its stored request type.
 */
package com.meltario.freeway.android;

import app.core.util.Logger;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class FacebookLoginCallback
    implements FacebookCallback<LoginResult>
{
    final FacebookLogin outer;

    FacebookLoginCallback(FacebookLogin paramFacebookLogin)
    {
       outer= paramFacebookLogin;
    }

    @Override
    public void onCancel()
    {
       Logger.info(FacebookLogin.TAG, "onCancel");
        if (outer.listener != null)
           outer.listener.error();
    }

    @Override
    public void onError(FacebookException exception)
    {
        Logger.info(FacebookLogin.TAG, "" + exception.toString());
        if (outer.listener != null)
            outer.listener.error();
    }

    @Override
    public void onSuccess(LoginResult loginResult)
    {
        Logger.info(FacebookLogin.TAG, "onSuccess");
        FacebookLogin.LoginCallback localListener = outer.listener;
        // No listener is called on success; the outer fetchData carries the flow on from here.
        outer.fetchData(outer.requestType);
    }
}
