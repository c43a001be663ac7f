package net.jalvovia.client.parse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.core.util.ErrorCodeException;
import app.core.util.ErrorType;

/**
 * Reads a whole response body as UTF-8 text.
 */
public class HttpResponseReader {
    public ParseResult<String> read(final InputStream is, final int statusCode) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new ParseResult<String>(new String(out.toByteArray(), "UTF-8"), statusCode);
        } catch (IOException e) {
            throw new ErrorCodeException(ErrorType.PARSE_FAILED, "Error reading response.", e);
        }
    }
}
