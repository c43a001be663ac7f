// Stand-in for the Facebook SDK's app-events logger. Analytics are not rebuilt: activateApp only
// records the application it is given.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    static Application activatedApplication;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApplication = application;
    }
}
