// Stand-in for Google Play services' availability check, under the obfuscated name the app uses
// (com.google.android.gms.common.c_2): b() = the instance, a(Context) = the availability code.
// The other Play services stand-ins (location, SMS Retriever) act as present, so it answers as on
// a device with Play services: SUCCESS (0).
package com.google.android.gms.common;

import android.content.Context;

public class c_2 {
    static final int SUCCESS = 0;
    private static final c_2 instance = new c_2();

    private c_2() {
    }

    public static c_2 b() {
        return instance;
    }

    public int a(Context context) {
        return SUCCESS;
    }
}
