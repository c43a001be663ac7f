// Stand-in for the AppsFlyer SDK's main class, under the obfuscated name the app uses
// (com.appsflyer.h): f() = the instance, b(String) = customer user id, c(String) = device id,
// a(Application, String) = start tracking, a(Activity) = send deep-link data, a(Context) = the
// AppsFlyer device id. Attribution is not rebuilt: it records what it is given, and as the
// AppsFlyer servers cannot be reached here, no AppsFlyer id is ever assigned (a(Context) answers
// null).
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class h {
    String customerUserId;
    String deviceId;
    Application application;
    String devKey;
    Activity deepLinkActivity;

    h() {
    }

    public static h f() {
        return AppsFlyerLib.getInstance();
    }

    public void b(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void c(String deviceId) {
        this.deviceId = deviceId;
    }

    public void a(Application application, String devKey) {
        this.application = application;
        this.devKey = devKey;
    }

    public void a(Activity activity) {
        deepLinkActivity = activity;
    }

    public String a(Context context) {
        return null;
    }
}
