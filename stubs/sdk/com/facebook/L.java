// Stand-in for the Facebook SDK's Graph API response, under the obfuscated name the app uses
// (com.facebook.L; b() = the response's error). The stand-in reaches no Graph server, so every
// response it makes carries the error that says so and no data.
package com.facebook;

public class L {
    private final FacebookException error;

    L(FacebookException error) {
        this.error = error;
    }

    public FacebookException b() {
        return error;
    }
}
