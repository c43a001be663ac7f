// Stand-in for the CleverTap SDK's "permissions not satisfied" exception, under the obfuscated
// name the app catches (com.clevertap.android.sdk.a.c_2).
package com.clevertap.android.sdk.a;

public class c_2 extends Exception {
}

