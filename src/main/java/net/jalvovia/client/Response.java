package net.jalvovia.client;

import net.jalvovia.client.parse.ParseResult;

/**
 * Immutable; code holds the HTTP status, except for RETRY, where it carries the retries left.
 */
public class Response<T> {
    /** Response type informinng what {@link Object data} currently holds. */
    public final ResponseHandler.ResponseType type;
    /** HTTP code. */
    public final int code;
    /** Result container. */
    public final ParseResult<T> result;
    /** A FailureReason or an Exception, depending on the type. */
    public final Object data;

    public Response(final ResponseHandler.ResponseType type, final int code, final ParseResult<T> result, final Object data) {
        this.type = type;
        this.code = code;
        this.result = result;
        this.data = data;
    }
}
