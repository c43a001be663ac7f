package net.jalvovia.client.parse;

import java.io.InputStream;

/**
 * Turns a response body into a result.
 */
public interface ResponseParser<T> {
    ParseResult<T> parse(InputStream is, int statusCode);
}
