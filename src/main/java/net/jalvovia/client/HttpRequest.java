/*
 * Base for HTTP executors that Injector can bind as components, with static helpers for
 * subclasses. Subclasses turn a Request into a Response through execute. The helpers encode
 * parameter pairs into a URL-encoded string and close resources without throwing.
 */
package net.jalvovia.client;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.binding.Injector;
import app.core.util.Logger;
import org.apache.http.message.BasicNameValuePair;

public abstract class HttpRequest implements Injector.Component {


    public static enum HttpMethod {
        GET, POST
    }

    /** Executes the request. */
    abstract <T> Response<T> execute(final Request<T> request);


    /**
     * Joins name=value pairs with '&' and URL-encodes values as UTF-8, with a leading '?' for GET.
     * Null pairs and null values are skipped: GET with [a=1, b=null] gives "?a=1", and GET with
     * only null values gives "", because the lone '?' is removed as the trailing character.
     */
    protected static String encodeParams(final List<BasicNameValuePair> parameters, final HttpMethod method) {
        if (parameters == null || parameters.isEmpty()) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        if (method == HttpMethod.GET) {
            sb.append('?');
        }
        try {
            for (final BasicNameValuePair param : parameters) {
                if (param != null) {
                    String val = param.getValue();
                    if (val != null) {
                        sb.append(param.getName()).append('=').append(URLEncoder.encode(val, "UTF-8")).append('&');
                    }
                }
            }
        } catch (final UnsupportedEncodingException e) {
            Logger.logException(e);
            return "";
        }
        // drop the trailing separator, if anything was written
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Returns false only when close throws IOException, which is logged. A null argument counts as
     * success.
     */
    public static final boolean closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                Logger.logException(e);
                return false;
            }
        }
        return true;
    }
}
