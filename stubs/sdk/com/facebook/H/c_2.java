// Stand-in for the Facebook SDK's "/me" request callback, under the obfuscated name the app
// implements (com.facebook.H.c_2; a(JSONObject, L) = the user object and the response).
package com.facebook.H;

import com.facebook.L;

import org.json.JSONObject;

public interface c_2 {
    void a(JSONObject object, L response);
}
