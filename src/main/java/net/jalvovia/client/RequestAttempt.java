/*
 * Runs a request through the injected HttpRequest executor, returning a shared NO_NETWORK failure
 * when offline and retrying after any exception while request.retry() allows. Each retry is a
 * nested call with retry true that notifies the request and returns null once it cannot succeed,
 * so only the outermost call builds the ERROR response, from the first exception.
 */
package net.jalvovia.client;

import java.io.IOException;

import app.binding.Injector;
import app.core.util.ConnectivityUtil;
import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.ResponseHandler.ResponseType;

class RequestAttempt {

    /**
     * Shared by every offline call; code -1 and no result.
     */
    private static final Response noNetworkResult = new Response(
            ResponseType.FAIL, -1, null, FailureReason.NO_NETWORK);
    private final HttpRequest executor;

    RequestAttempt() {
        this.executor = Injector.get(HttpRequest.class);
    }

    @SuppressWarnings("unchecked")
    <T> Response<T> executeWithFallback(Request<T> request, boolean retry) {
        // Null tells an outer attempt that no tries are left; at the top level the caller itself
        // receives null.
        if (!request.retry()) {
            return null;
        }
        if (retry) {
            request.notifyRetry();
        }

        int code = -1;
        try {
            Response<T> response;
            if (!ConnectivityUtil.isConnected()) {
                request.setTag(null);
                return noNetworkResult;
            }

            response = executor.execute(request);
            return response;
        } catch (Exception exception) {
            Logger.logException(exception);
            Response<T> response = executeWithFallback(request, true);
            if (response != null) {
                return response;
            }

            if (retry) {
                return null;
            }
            // Only this exact IOException message maps to 401; otherwise the code stays -1.
            if (exception instanceof IOException
                    && "Received authentication challenge is null"
                    .equals(exception.getMessage())) {
                code = 401;
            }

            return new Response<T>(ResponseType.ERROR, code, null, exception);
        }
    }
}
