package net.jalvovia.client;

import android.os.Handler;
import net.jalvovia.client.parse.ParseResult;

/**
 * Which thread runs the callbacks depends on the Handler given to the constructor.
 */
public abstract class ResponseHandler<T> {
    public static enum ResponseType {
        /** Indicates a retry attempt after a request has failed. */
        RETRY,
        /** Indicates that transfer has started. */
        PROGRESS,
        /** Response is generated from a parsed body. */
        SUCCESS,
        /** The request failed; the data holds a {@link FailureReason}. */
        FAIL,
        /** Request cancelled. */
        CANCEL,
        /** An exception occured during transfer. */
        ERROR
    }

    public static enum FailureReason {
        /** No network was found. */
        NO_NETWORK,
        /** HTTP request timed out or other request timeout. */
        TIMEOUT,
        /** Retry limit reached. */
        RETRY_LIMIT_REACHED,
        /** Unknown failure reason. */
        UNKNOWN,
        /**
         * Request finished with a response result but HTTP response code is not 2xx.
         */
        NO_2XX,
    }

    /**
     * Written by Request's setters and reset, mirroring its own counters.
     */
    protected long totalBytes;
    protected long loadedBytes;
    /**
     * url and tag are filled only by Request.setTag.
     */
    protected String url;
    protected String tag;

    private final Handler handler;

    /**
     * A null Handler makes deliver run callbacks synchronously on the calling thread.
     */
    public ResponseHandler(final Handler handler) {
        this.handler = handler;
    }

    /**
     * A null response is ignored. Return values of onFailure and onError are discarded here.
     */
    final void dispatch(final Response<T> response) {
        if (response == null) {
            return;
        }
        switch (response.type) {
            case PROGRESS: {
                onProgress();
                return;
            }
            case RETRY: {
                // For RETRY, Request puts its remaining retry count in the code field.
                onRetry(response.code);
                return;
            }
            case SUCCESS: {
                onSuccess(response.code, response.result);
                return;
            }
            case FAIL: {
                // data must be a FailureReason for FAIL and an Exception for ERROR, or the cast
                // throws ClassCastException.
                onFailure(response.code, (FailureReason) response.data, response.result);
                return;
            }
            case CANCEL: {
                onCancel();
                return;
            }
            case ERROR:
            // Any type without its own case is treated as an error.
            default: {
                onError(response.code, (Exception) response.data);
            }
        }
    }

    final void deliver(final Response<T> response) {
        if (handler != null) {
            // Posts to the Handler's looper, so callbacks run later on that thread, not inline.
            handler.post(new DeliverTask(this, response));
        } else {
            dispatch(response);
        }
    }

    /** Called immedietely when a {@link Request} has failed and will be retried. */
    protected abstract void onRetry(int retriesLeft);

    /** Failure of the request. */
    protected abstract boolean onFailure(int code, FailureReason reason, ParseResult<T> result);

    protected abstract void onSuccess(int code, ParseResult<T> parseResult);

    /** Handle exception. Status code is included. */
    protected abstract boolean onError(int code, Exception exception);

    /** Notify start of data read from stream. */
    protected abstract void onProgress();

    /**
     * Asked by Request.retry after an attempt is counted; false stops retrying.
     */
    protected abstract boolean shouldRetry();

    /**
     * Called when loading is cancelled.
     */
    protected abstract void onCancel();

}
