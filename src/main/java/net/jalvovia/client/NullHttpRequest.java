/*
 * HttpRequest whose initialize does nothing and whose execute returns null.
 */
package net.jalvovia.client;

public class NullHttpRequest extends HttpRequest {

    @Override public void initialize() {}

    @Override
    <T> Response<T> execute(final Request<T> request) {
        return null;
    }
}
