// Stand-in for Google Play services' result callback, under the obfuscated name the app uses
// (com.google.android.gms.common.api.j; a(result) = the result is ready).
package com.google.android.gms.common.api;

public interface j<R> {
    void a(R result);
}
