/*
 * Sends HTTP GET and POST requests over a raw socket and turns the reply into a Response. execute
 * records timings around executeRequest, which builds the request text with HttpRequestMessage and
 * opens a socket through openSocket, either directly (plain or TLS) or via a CONNECT tunnel to the
 * address in the request's KeyCode. It then writes the text, reads the reply bytes through
 * SocketConnection, splits headers from body with parseResponse and feeds the body to the
 * request's parser. The VpnService given to setVpnService is static, so every instance shares it,
 * and it is read each time a direct socket is opened. Exceptions from these steps reach the caller
 * as they were thrown, passed through rethrowUnchecked.
 */
package net.jalvovia.client;

import android.net.VpnService;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

import org.apache.http.MethodNotSupportedException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicNameValuePair;

import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler.FailureReason;
import net.jalvovia.client.ResponseHandler.ResponseType;
import net.jalvovia.client.parse.ParseResult;
import net.jalvovia.client.parse.ResponseParser;
import net.jalvovia.client.parse.ResponseReader;

public class HttpSocketExecutor extends HttpRequest {

    private static final String logTag = LogFormatter.formatMessage(LogModule.JUTIL, "SocketHttpExecutor");
    /**
     * Written by setVpnService and read without locking; openSocket copies it into a local first,
     * so the null check and the protect call see the same value.
     */
    private static VpnService vpnService;
    /**
     * Appends prefix, suffix and postfix together, or nothing at all when suffix is null or empty.
     * For example, (sb, "Host: ", "", "\r\n") adds no line, which is how headers with empty values
     * are dropped.
     */
    public static void appendIfNotEmpty(StringBuilder sb, String prefix, String suffix, String postfix)
    {
        if (!TextUtils.isEmpty(suffix))
        {
            sb.append(prefix);
            sb.append(suffix);
            sb.append(postfix);

        }
    }

    public static void setVpnService(VpnService service)
    {
        vpnService = service;
    }

    public HttpSocketExecutor() {
    }

    @Override
    public void initialize() {
    }

    /**
     * Only used to compare the URI scheme, ignoring case, with "HTTPS"; any other scheme gets a
     * plain socket.
     */
    private enum Scheme {
        HTTPS
    }

    /**
     * Wall-clock milliseconds for one execute call; sentTime stays 0 unless the whole request text
     * was written.
     */
    static class TimingInfo {
        long startTime;
        long sentTime;
        long endTime;
    }

    /**
     * Resets the request and runs executeRequest, then rethrows any exception unchanged.
     */
    @Override
    public <T> Response<T> execute(Request<T> request) {
        request.reset();
        TimingInfo timingInfo = new TimingInfo();
        timingInfo.startTime = System.currentTimeMillis();
        Exception exception = null;
        Response<T> res = null;
        try {
            res = executeRequest(request, timingInfo);
        } catch (Exception e) {
            exception = e;
        }

        // sentTime is set only after writeRequest returns, so a failure while connecting or
        // writing records nothing, while a failure in reading or parsing still records both
        // values. For example, start 1000, sent 1040 and end 1300 record 40 and 260.
        if (timingInfo.sentTime > 0) {
            timingInfo.endTime = System.currentTimeMillis();
            request.setTotalBytes(timingInfo.sentTime - timingInfo.startTime);
            request.setLoadedBytes(timingInfo.endTime - timingInfo.sentTime);
        }

        if (null != res) {
            return res;
        } else {
            // executeRequest either returns a Response or throws, so reaching here means exception
            // is set.
            throw rethrowUnchecked(exception);
        }
    }

    /**
     * The value of getName is passed as the explicit body of the message. Any Throwable, checked
     * or not, is rethrown as is.
     */
    private <T> Response<T> executeRequest(Request<T> request, TimingInfo timingInfo) {
        try {
            URI uri = new URI(request.getUrl());
            HttpRequestMessage rm =
                    new HttpRequestMessage(request.getMethod(), request.getUrl(), uri.getHost(), request.getParams(), request.getName(), request.getContentType());
            request.deliverBody(rm);
            // Request line and each header line already end in CRLF, so the extra CRLF forms the
            // blank line before the body.
            String requestString = rm.getRequestLine() + rm.getHeaderLines() + "\r\n" + rm.getBody();
            // The tag keeps the exact text sent; RequestAttempt clears it when offline.
            request.setTag(requestString);
            Logger.info(logTag, requestString);
            Logger.info(logTag, "" + request.getParams());
            byte[] resultByte = null;
            SocketConnection con = null;
            // The connection is closed in finally whether or not reading succeeded, so parsing
            // below works only on bytes already copied out.
            try {
                Socket socket = openSocket(uri, request);
                con = new SocketConnection(socket);

                con.writeRequest(requestString);
                timingInfo.sentTime = System.currentTimeMillis();
                // readResponseBytes yields null on an IOException, and parseResponse then throws
                // on the null array.
                resultByte = con.readResponseBytes(false);
            } finally {
                if (con != null) {
                    con.close();
                }
            }

            HttpResponseMessage rsm = parseResponse(resultByte);
            Logger.info(logTag, rsm.toString());
            ResponseParser<T> parser = request.getParser();
            if (parser == null) {
                throw new Exception("Null web response reader");
            } else {
                ResponseReader<T> responseReader = new ResponseReader<T>(parser);
                ParseResult<T> result = null;
                // The body is every byte after the header block. For example, a 500-byte reply
                // with hlen 120 gives a 380-byte stream starting at offset 120. With no body,
                // result stays null.
                int hlen = rsm.headerLength;
                int blen = resultByte.length - hlen;
                if (blen > 0) {
                    result = responseReader.parse(new ByteArrayInputStream(resultByte, hlen, blen), blen);
                }
                // Any 2xx code counts as success, e.g. 204 / 100 == 2. Other codes still carry the
                // parsed body but are marked FAIL with NO_2XX.
                if (rsm.statusCode / 100 == 2) {
                    return new Response<T>(ResponseType.SUCCESS, rsm.statusCode, result, null);
                } else {
                    return new Response<T>(ResponseType.FAIL, rsm.statusCode, result, FailureReason.NO_2XX);
                }
            }

        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * With a KeyCode, a socket to its key and code (used as host and port) is turned into TLS
     * through a CONNECT tunnel; without one, a TLS or plain socket connects straight to the URI's
     * host and port. Timeouts and VPN protection are applied only on the direct path.
     */
    protected Socket openSocket(URI uri, Request<?> request) throws IOException {
        Socket socket = null;
        if (request.hasKeyCode()) {
            KeyCode keyCode = request.getKeyCode();
            // Socket(String, int) connects on construction, so the tunnel request can be written
            // at once.
            socket = new Socket(keyCode.getKey(), keyCode.getCode());
            socket = this.openTunnel(socket, uri.getHost(), this.getPortOrDefault(uri));
            // openTunnel returns null when the CONNECT reply could not be read, having already
            // closed the socket.
            if (socket == null) {
                throw new IOException("Unable to open socket");
            }
        } else {
            if (Scheme.HTTPS.name().equalsIgnoreCase(uri.getScheme())) {
                // The factory's socket is created unconnected; connect below opens it.
                socket = SSLSocketFactory.getSocketFactory().createSocket();
                socket.setKeepAlive(false);
            } else {
                socket = SocketChannel.open().socket();
            }

            VpnService _vpnService = vpnService;

            // Only requests that bypass the cache are protected, and only once a VpnService was
            // set; protect runs before connect here.
            if (request.isBypassCache() && _vpnService != null) {
                if (!_vpnService.protect(socket)) {
                    throw new IllegalStateException("Cannot protect the apis Socket");
                }
                Logger.info(logTag, "URI: " + uri + " PROTECTED SOCKET");
            }

            // Both timeouts come from the request in milliseconds; a read timeout of 0 lets reads
            // block without limit.
            socket.connect(new InetSocketAddress(uri.getHost(), this.getPortOrDefault(uri)), request.getConnectTimeout());
            socket.setSoTimeout(request.getReadTimeout());
            // As in a tunnel, the TLS peer's certificate must name the host that was asked for.
            if (socket instanceof SSLSocket) {
                SSLSocketFactory.getSocketFactory().getHostnameVerifier().verify(uri.getHost(), (SSLSocket) socket);
            }
        }
        return socket;
    }

    protected void protectSocket(Request<?> request, URI uri, Socket socket)
    {
        VpnService _vpnService = vpnService;

        if (request.isBypassCache() && _vpnService != null) {
            if (!_vpnService.protect(socket)) {
                throw new IllegalStateException("Cannot protect the apis Socket");
            }
            Logger.info(logTag, "URI: " + uri + " PROTECTED SOCKET");
        }
    }

    protected final int getPortOrDefault(URI uri) throws MalformedURLException {
        int port = uri.getPort();
        if (port < 0) {
            port = uri.toURL().getDefaultPort();
        }
        return port;
    }

    /**
     * Sends a CONNECT request for host:port over socket, reads the reply up to the end of its
     * headers, then layers TLS for host and port over the same socket.
     */
    protected final Socket openTunnel(Socket socket, String host, int port)
            throws IOException {
        SocketConnection connection = new SocketConnection(socket);
        // For example, host h and port 443 give "h:443", used both as the CONNECT target and as
        // the Host header.
        String tunnel = host + ":" + port;
        String request =
                "CONNECT " + tunnel + " HTTP/1.1\r\n"
                        + "Host: " + tunnel + "\r\n"
                        + "X-Tf-Access: yes\r\n"
                        + "\r\n";

        connection.writeRequest(request);
        // The proxy keeps the connection open for the tunnel, so only its reply's headers are read.
        byte[] responseBytes = connection.readResponseBytes(true);
        if (responseBytes == null) {
            connection.close();
            return null;
        }
        String response = new String(responseBytes);
        Logger.info(logTag, response);
        // autoClose true means closing the TLS socket also closes the socket beneath it.
        Socket tlsSocket = SSLSocketFactory.getSocketFactory()
                .createSocket(socket, host, port, true);
        return tlsSocket;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, and the cast is erased, so the original
        // Throwable is thrown unchanged. The RuntimeException return type only lets callers write
        // throw; the method never returns normally.
        throw (T) thrown;
    }

    /**
     * Wraps one socket and records every stream it opens, so close can close them all before the
     * socket. All reads on one instance share a 1024-byte buffer.
     */
    private static class SocketConnection {
        private final List<Closeable> closeables = new ArrayList<Closeable>();
        private final byte buffer[] = new byte[1024];
        private final Socket socket;

        public SocketConnection(Socket socket) {
            this.socket = socket;
        }

        /**
         * Reads until end of stream, so it only returns once the peer closes the connection, or
         * with headersOnly until the blank line that ends the headers. An IOException is logged
         * and yields null.
         */
        private byte[] readResponseBytes(boolean headersOnly) throws IOException {
            // Each call wraps the socket's input stream in a new BufferedInputStream, added to
            // closeables for close.
            BufferedInputStream stream =
                    new BufferedInputStream(this.socket.getInputStream());
            this.closeables.add(stream);
            ByteArrayOutputStream outstream = null;
            try {
                outstream = new ByteArrayOutputStream();
                int read;
                while ((read = stream.read(this.buffer)) != -1) {
                    outstream.write(this.buffer, 0, read);
                    // The whole output so far is decoded again after each chunk, so a CRLF CRLF
                    // split across two chunks is still found.
                    if (headersOnly && new String(outstream.toByteArray()).contains("\r\n\r\n")) {
                        break;
                    }
                }
                return outstream.toByteArray();
            } catch (IOException ex) {
                Logger.logException(ex);
                return null;
            } finally {
                // toByteArray has already copied the bytes, so closing the output stream does not
                // affect the returned array.
                HttpRequest.closeQuietly(outstream);
            }
        }

        /**
         * Encodes with the platform default charset, the same one getBodyBytes uses, then flushes
         * so the text leaves before any read.
         */
        private void writeRequest(String requestBytes)
                throws IOException {
            OutputStream outstream = this.socket.getOutputStream();
            this.closeables.add(outstream);
            outstream.write(requestBytes.getBytes());
            outstream.flush();
        }

        /**
         * Stream failures are ignored, but the socket's own close can still throw IOException.
         */
        public void close() throws IOException {
            for (Closeable closeable : this.closeables) {
                HttpRequest.closeQuietly(closeable);
            }
            if (this.socket != null) {
                this.socket.close();
            }
        }
    }

    /**
     * Scans for the first CRLF CRLF and sets headerLength just past it. For example, "HTTP/1.0 200
     * OK\r\n\r\n" has its CR at index 15, giving 19. The first header line with a space becomes
     * the status line, and its second space-separated token becomes the code; later lines with a
     * colon become name/value pairs.
     */
    private HttpResponseMessage parseResponse(byte[] responseBytes) {
        try {
            int hlen = 0;
            for (int i = 0; i < responseBytes.length; i++) {
                // The i + 3 bound keeps all four reads inside the array.
                if (i + 3 < responseBytes.length && responseBytes[i] == 0x0D && responseBytes[i + 2] == 0x0D) { //\r
                    if (responseBytes[i + 1] == 0x0A && responseBytes[i + 3] == 0x0A) //\n
                    {
                        hlen = i + 4; // skip \r\n\r\n characters
                        break;
                    }
                }
            }
            // A match always gives at least 4, so 0 means no blank line was found.
            if (hlen == 0)
                throw new IOException("Invalid http header received.");

            HttpResponseMessage message = new HttpResponseMessage();
            message.headerLength = hlen;

            ByteArrayInputStream byteInput = new ByteArrayInputStream(responseBytes, 0, hlen);
            InputStreamReader streamReader = new InputStreamReader(byteInput);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                if (TextUtils.isEmpty(message.statusLine) && line.contains(" ")) {
                    message.statusLine = line;
                    // For example, "HTTP/1.1 404 Not Found" gives 404; a non-numeric token throws
                    // NumberFormatException, rethrown unchanged.
                    message.statusCode = Integer.parseInt(line.split(" ")[1]);
                } else if (line.contains(":")) {
                    String[] split = line.split(":");
                    // The value keeps its leading space, e.g. "Content-Type: text/html" gives "
                    // text/html".
                    message.headers.add(new BasicNameValuePair(split[0], split[1]));
                }
            }
            HttpRequest.closeQuietly(bufferedReader);
            HttpRequest.closeQuietly(streamReader);
            HttpRequest.closeQuietly(byteInput);
            return message;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }

    }

    /**
     * headerLength is the byte offset in the raw reply where the body starts.
     */
    private static class HttpResponseMessage {
        private String statusLine;
        private int statusCode;
        private int headerLength;
        private final List<BasicNameValuePair> headers =
                new ArrayList<BasicNameValuePair>();

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(headerLength);
            sb.append(' ');
            sb.append(statusCode);
            sb.append(' ');
            sb.append(statusLine);
            for (BasicNameValuePair nvp : this.headers) {
                sb.append('\n');
                sb.append(nvp.getName());
                sb.append(':');
                sb.append(nvp.getValue());
            }

            return sb.toString();
        }
    }

    /**
     * Builds the text of an HTTP/1.0 request. The constructor sets Host and Accept-Language for
     * every method, plus Content-Length and Content-Type for POST.
     */
    public static class HttpRequestMessage {
        private final HttpMethod method;
        private final String path;
        private final List<BasicNameValuePair> params;
        private final String body;
        private final List<BasicNameValuePair> headers;
        private final String host;

        public HttpRequestMessage(HttpMethod method,
                                  String path,
                                  String host,
                                  List<BasicNameValuePair> params,
                                  String body, String contentType) {
            this.method = method;
            this.path = path;
            this.host = host;
            this.params = params;
            this.body = body;

            headers = new ArrayList<BasicNameValuePair>();
            addHeader(new BasicNameValuePair("Host", host));
            addHeader(new BasicNameValuePair("Accept-Language", "en-us"));
            if (method == HttpMethod.POST) {
                // Counts encoded bytes, not characters: "é" is one character but two bytes in
                // UTF-8. The same encoding is used for sending, so the count matches what is sent.
                addHeader(new BasicNameValuePair("Content-Length", Integer.toString(getBodyBytes().length )));
                // A null or empty content type is dropped later by getHeaderLines.
                addHeader(new BasicNameValuePair("Content-Type", contentType));
            }
        }

        /**
         * Replaces any header of the same name, ignoring case, and appends the new one. Every
         * header passes through here, so each name appears at most once; breaking right after
         * remove keeps the for-each loop from touching the list after it changed.
         */
        public void addHeader(BasicNameValuePair header) {
            String key = header.getName();
            for (BasicNameValuePair h : headers) {
                if (h.getName().equalsIgnoreCase(key))
                {
                    headers.remove(h);
                    break;
                }
            }
            headers.add(header);
        }

        /**
         * An explicit body is returned for any method. Otherwise, only a POST with params gets
         * them encoded by encodeParams; every other case gives an empty string.
         */
        public String getBody() {
            String ret = "";
            if (body != null) {
                ret = body;
            } else if (method == HttpMethod.POST && !params.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                appendIfNotEmpty(sb, "", encodeParams(this.params, method), "");
                ret = sb.toString();
            }
            return ret;
        }

        public String getHeaderLines()
        {
            StringBuilder sb = new StringBuilder();
            for (BasicNameValuePair header : this.headers) {
                appendIfNotEmpty(sb, header.getName() + ": ", header.getValue(), "\r\n");
            }
            return sb.toString();
        }

        /**
         * path is the full URL passed in by executeRequest. GET appends whatever encodeParams
         * returns directly after it, while POST leaves params to the body. HTTP/1.0 without
         * keep-alive asks the server to close after replying, which ends the read to end of
         * stream. Other methods throw, and executeRequest rethrows.
         */
        public String getRequestLine() throws MethodNotSupportedException
        {
            StringBuilder sb = new StringBuilder();
            if (method == HttpMethod.GET)
            {
                appendIfNotEmpty(sb,"","GET"," ");
                appendIfNotEmpty(sb,"",this.path, "");
                appendIfNotEmpty(sb,"",encodeParams(this.params, method),"");
                appendIfNotEmpty(sb," ","HTTP/1.0","\r\n");
            }
            else if(method == HttpMethod.POST) {
                appendIfNotEmpty(sb,"","POST"," ");
                appendIfNotEmpty(sb,"",this.path, "");
                appendIfNotEmpty(sb," ","HTTP/1.0","\r\n");
            }
            else {
                throw new MethodNotSupportedException(method + " method is not supported");
            }
            return sb.toString();
        }

        public byte[] getBodyBytes() {
            return getBody().getBytes();
        }
    }

}
