// Stand-in for the Facebook SDK's login manager (b(Activity, Collection) = sign in with read
// permissions). It records the activity and permissions it is given. The Facebook sign-in service
// cannot be reached here, so each attempt ends, on the main thread, in onError of the callback
// registered for it (the app registers it right after starting the sign-in). No user is made.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static LoginManager instance;
    Activity lastActivity;
    final List<String> lastPermissions = new ArrayList<String>();
    private CallbackManager callbackManager;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void b(Activity activity, Collection<String> permissions) {
        lastActivity = activity;
        lastPermissions.clear();
        if (permissions != null) {
            lastPermissions.addAll(permissions);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    callbackManager.failLogin(
                            new FacebookException("Log in failed: the Facebook sign-in service cannot be reached"));
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerLoginCallback(callback);
    }
}
