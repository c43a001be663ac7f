package net.jalvovia.client.parse;

/**
 * A parsed response body and the number the parser was given with it.
 */
public class ParseResult<T> {
    /** The parsed body. */
    public final T data;
    public final int statusCode;

    public ParseResult(final T data, final int statusCode) {
        this.data = data;
        this.statusCode = statusCode;
    }
}
