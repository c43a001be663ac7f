/*
 * Runs one blocking HTTP request over HttpURLConnection and hands the registered listener a
 * response stream, status code and length. performRequest opens the connection and adds WebView
 * cookies once the SDK is initialized. It logs headers with cookie values redacted, writes a POST
 * body, then reads the status and input stream. On an exception its message replaces the body, so
 * listeners read errors and data the same way. The connection is kept in a field so disconnect can
 * close it from outside the request.
 */
package com.meltario.freeway.android.download;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.meltario.freeway.android.SdkConfig;
import com.meltario.freewaysdk.android.utils.Logger;
import app.core.util.LogFormatter;
import net.jalvovia.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Performs an HTTP request and hands the response stream (or the error message
 * as a stream) to the registered listener.
 * */
public class Downloader {
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, Downloader.class.getSimpleName());

    private HttpURLConnection connection = null;
    private ResponseListener listener;

    /**
     * The listener is stored first so the finally block in performRequest can report to it. The
     * body is null, so nothing is written even for POST.
     */
    void send(final String url, final String method, final ResponseListener listener) {
        this.listener = listener;
        performRequest(url, method, (byte[]) null);
    }
    void performRequest(final String url, String requestMethodType, byte[] body) {
        InputStream inputStream = null;
        // Reported as-is when the request fails before a response arrives: status 500, length 0
        // and the error message as the body.
        int statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        int contentLength = 0;
        String errorMsg = null;
        Map<String, List<String>> resHeaders = new HashMap<>();

        try {
            // Order matters: cookies and headers must be set before writeBody or getResponseCode,
            // because either call commits the request.
            openConnection2(requestMethodType, url);

            attachCookies(url);
            logHeaders(connection.getRequestProperties(), true);
            writeBody(requestMethodType, body);

            statusCode = connection.getResponseCode();
            resHeaders = connection.getHeaderFields();
            logHeaders(resHeaders,false);

            // For a status of 400 or above, getInputStream throws, so the catch below runs with
            // statusCode already holding the server's code.
            inputStream = connection.getInputStream();
            contentLength = connection.getContentLength();
        } catch (MalformedURLException ex) {
            errorMsg = ex.getMessage();
            ex.printStackTrace();
        } catch (IOException ex) {
            errorMsg = ex.getMessage();
            ex.printStackTrace();
        } catch (Exception ex) {
            errorMsg = ex.getMessage();
            ex.printStackTrace();
        } finally {
            // On failure the error message itself is sent as the response body
            if(!TextUtils.isEmpty(errorMsg)) {
                // An exception with a null or empty message leaves the stream null. The length
                // becomes the UTF-8 byte count of the message, not its character count.
                try {
                    final byte[] buff = errorMsg.getBytes("UTF-8");
                    inputStream = new ByteArrayInputStream(buff);
                    contentLength = buff.length;
                }catch(UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }

            // The stream is passed unclosed and the connection stays open here; disconnect closes
            // it.
            if(listener != null) {
                Logger.info(TAG, "", "sending response data");
                listener.onResponse(inputStream, statusCode, contentLength);
            } else {
                Logger.info(TAG, "", "DownloadResponse interface is null so cannot send response");
            }
        }
    }

    private void logHeaders(final Map<String, List<String>> headers, boolean isReq){
        final String reqType = isReq ? "RequestHeader" : "ResponseHeader";
        Logger.info(TAG, "", "*****************  " + reqType + " **************");
        if(headers == null)
            Logger.info(TAG, "", reqType + " map is null");
        else {
            Logger.info(TAG, "", reqType + " count: " + headers.size());
            for (String key : headers.keySet()) {
                // Cookie and Set-Cookie names are matched ignoring case, and their values are
                // logged as a placeholder.
                final boolean isCookie = "Cookie".equalsIgnoreCase(key) || "Set-Cookie".equalsIgnoreCase(key);
                for (String value : headers.get(key)) {
                    Logger.info(TAG, "", "key: " + key + " val: " + (isCookie ? "[redacted]" : value));
                }
            }
        }
        Logger.info(TAG, "", "*****************  " + reqType + " **************");
    }

    private void writeBody(String requestMethodType, byte[] body) throws IOException {
        // Only a POST with a non-null body writes content.
        if(HttpRequest.HttpMethod.POST.name().equalsIgnoreCase(requestMethodType) && body != null) {
            Logger.info(TAG, "", "***************writeBodyContent*********************");
            final OutputStream outputStream = connection.getOutputStream();
            final DataOutputStream writer = new DataOutputStream(outputStream);
            writer.write(body);
            writer.flush();
            writer.close();
            outputStream.close();
            Logger.info(TAG, "", "***************writeBodyContent*********************");
        }
    }

    private void attachCookies(final String url) {
        Logger.info(TAG, "", "***************setCookieToRequestHeader*********************");
        Logger.info(TAG, "", "SHOULD_SET_COOKIES_TO_REQUEST_HEADER: " + SdkConfig.initialized);
        // Cookies come from the WebView CookieManager for this URL, so requests carry cookies
        // stored by web content; none are added before SdkConfig is initialized.
        if(SdkConfig.initialized) {
            String cookieValue = CookieManager.getInstance().getCookie(url);
            if (cookieValue != null) {
                Logger.info(TAG, "", "Cookie value => [redacted]");
                connection.setRequestProperty("Cookie", cookieValue);
            }
        }
        Logger.info(TAG, "", "***************setCookieToRequestHeader*********************");
    }

    private void openConnection2(String requestMethodType, String url) throws IOException {
        Logger.info(TAG, "", "***************openConnection*********************");
        Logger.info(TAG, "", "requestMethodType: " + requestMethodType + ", url: " + url);
        final URL urlObj = new URL(url);
        connection = (HttpURLConnection)urlObj.openConnection();
        // Timeouts are in milliseconds: 15 seconds to connect and 5 seconds between reads.
        connection.setReadTimeout(5000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod(requestMethodType);
        Logger.info(TAG, "", "***************openConnection*********************");
    }

    public void disconnect() {
        if(connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public interface ResponseListener {
        /**
         * totalBytes is the Content-Length (-1 when the header is absent) or the error message's
         * byte count, and inputStream can be null.
         */
        void onResponse(final InputStream inputStream, int statusCode, final int totalBytes);
    }
}
