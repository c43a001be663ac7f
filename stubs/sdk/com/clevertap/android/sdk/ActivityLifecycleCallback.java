// Stand-in for the CleverTap SDK's activity-lifecycle hook. Analytics are not rebuilt: register
// only records the application it is given.
package com.clevertap.android.sdk;

import android.app.Application;

public class ActivityLifecycleCallback {
    static Application registeredApplication;

    private ActivityLifecycleCallback() {
    }

    public static synchronized void register(Application application) {
        registeredApplication = application;
    }
}
