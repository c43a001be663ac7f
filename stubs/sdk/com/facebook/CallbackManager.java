// Stand-in for the Facebook SDK's callback manager, which passes activity results of the sign-in
// screen (request code 64206) to the callback that LoginManager registered on it. No sign-in
// screen can return a signed-in user here, so a result ends in onCancel when it says cancelled
// and in onError otherwise.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    static final int LOGIN_REQUEST_CODE = 64206;
    private FacebookCallback<LoginResult> loginCallback;

    CallbackManager() {
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("Log in failed: no sign-in result"));
        }
        return true;
    }

    /** Ends a sign-in that cannot reach the service: the registered callback gets the error. */
    public void failLogin(FacebookException error) {
        if (loginCallback != null) {
            loginCallback.onError(error);
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
