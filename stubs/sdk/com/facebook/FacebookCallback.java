// Stand-in for the Facebook SDK's result callback (sign-in results reach the app through it).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
