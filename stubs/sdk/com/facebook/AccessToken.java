// Stand-in for the Facebook SDK's access token. Sign-in never succeeds through the stand-ins, so
// there is no current token: getCurrentAccessToken() answers null, as the real SDK does before a
// sign-in.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
