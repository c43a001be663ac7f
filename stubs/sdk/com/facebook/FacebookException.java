// Stand-in for the Facebook SDK's exception, which its callbacks receive on failure.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
