// Stand-in for Google Play services' availability check, under the obfuscated name the app uses
// (com.google.android.gms.common.c_2): b() = the instance, a(Context) = the availability code.
// The stand-ins are not Google Play services, so it answers as on a device without them:
// SERVICE_MISSING (1).
package com.google.android.gms.common;

import android.content.Context;

public class c_2 {
    static final int SERVICE_MISSING = 1;
    private static final c_2 instance = new c_2();

    private c_2() {
    }

    public static c_2 b() {
        return instance;
    }

    public int a(Context context) {
        return SERVICE_MISSING;
    }
}
