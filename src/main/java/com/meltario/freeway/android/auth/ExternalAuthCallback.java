/*
 * Receives the outcome of phone authentication and code verification: an identified user, success,
 * a server failure, or an exception.
 */
package com.meltario.freeway.android.auth;

import net.jalvovia.client.ResponseHandler;

public interface ExternalAuthCallback {
    void onUserIdentified(String userGUID, boolean isTestUser);

    void onSuccess();

    void onFailure(int apiId, ResponseHandler.FailureReason failureReason, String errMsg, int errCode);
    void onException();
}
