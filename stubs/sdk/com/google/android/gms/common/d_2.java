// Stand-in for Google Play services' "repairable" exception, under the obfuscated name the app
// catches (com.google.android.gms.common.d_2). A device without Play services has nothing to
// repair, so the stand-ins never throw it.
package com.google.android.gms.common;

public class d_2 extends Exception {
}
