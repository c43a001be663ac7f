// Stand-in for the CleverTap SDK's "account meta-data not found" exception, under the obfuscated
// name the app catches (com.clevertap.android.sdk.a.b_2).
package com.clevertap.android.sdk.a;

public class b_2 extends Exception {
}

