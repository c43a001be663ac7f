package net.jalvovia.client.parse;

import java.io.InputStream;

/**
 * Hands a response body to the request's parser.
 */
public class ResponseReader<T> {
    private final ResponseParser<T> parser;

    public ResponseReader(final ResponseParser<T> parser) {
        this.parser = parser;
    }

    public ParseResult<T> parse(final InputStream is, final int length) {
        return parser.parse(is, length);
    }
}
