// Stand-in for the Facebook SDK's sdk-wide state class, under the obfuscated name the app uses
// (com.facebook.A; e() = the application context). The real SDK takes the application context
// when the process starts; this stand-in answers with the same one, the process's Application.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class A {
    private A() {
    }

    public static Context e() {
        return ActivityThread.currentApplication();
    }
}
