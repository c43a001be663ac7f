// Stand-in for Google Play services' "not available" exception, under the obfuscated name the app
// catches (com.google.android.gms.common.e_2).
package com.google.android.gms.common;

public class e_2 extends Exception {
    public final int errorCode;

    public e_2(int errorCode) {
        super("Google Play services is not available (" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
