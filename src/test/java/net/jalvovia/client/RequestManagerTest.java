package net.jalvovia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.binding.Injector;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.endpoints.WebApiClient.RequestConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.jalvovia.client.HttpRequest.HttpMethod;
import net.jalvovia.client.parse.ParseResult;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A request made as the app makes it: built by its bound RequestService (RequestFactory), sent by
 * a RequestManager to a server of the test's own, and its parsed answer read by the handler.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private HttpServer server;
    private volatile String requestBody;
    private volatile String platformHeader;
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile ParseResult<JSONObject> success;
    private volatile ParseResult<JSONObject> failure;
    private volatile ResponseHandler.FailureReason failureReason;
    private volatile int status;

    private final ResponseHandler<JSONObject> handler = new ResponseHandler<JSONObject>(null) {
        @Override
        protected void onSuccess(int code, ParseResult<JSONObject> parseResult) {
            status = code;
            success = parseResult;
            answered.countDown();
        }

        @Override
        protected boolean onFailure(int code, FailureReason reason, ParseResult<JSONObject> result) {
            status = code;
            failureReason = reason;
            failure = result;
            answered.countDown();
            return true;
        }

        @Override
        protected boolean onError(int code, Exception exception) {
            answered.countDown();
            return true;
        }

        @Override
        protected void onRetry(int retriesLeft) {
        }

        @Override
        protected void onProgress() {
        }

        /** Asked before every attempt, the first one too. */
        @Override
        protected boolean shouldRetry() {
            return true;
        }

        @Override
        protected void onCancel() {
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        platformHeader = exchange.getRequestHeaders().getFirst("platform");
        boolean known = exchange.getRequestURI().getPath().endsWith("/balance");
        String body = known ? "{\"balance\":1250,\"serverTime\":\"2024-05-01T10:00:00.000Z\"}"
                : "{\"error\":{\"message\":\"No such endpoint\",\"errorCode\":7}}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(known ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The token goes as a form parameter with a debug config, as RequestFactory's requests do. */
    private void send(String path) throws Exception {
        PreferenceHelper settings = Injector.get(PreferenceHelper.class);
        settings.storeString(PrefKey.APP_AUTH_TOKEN, "tok-42", true);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("adapter", "RUNNING_COUNTER"));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/scspsd/v2/" + path;
        Request<JSONObject> request = Injector.get(WebApiClient.RequestService.class).requestJson(
                HttpMethod.POST, url, handler, params, WebApiClient.JSON_HANDLER, new RequestConfig(settings, true, false));
        new RequestManager().submit(request, null);
        assertTrue("no answer", answered.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void answerIsParsedAndReachesTheHandler() throws Exception {
        send("balance");

        assertEquals(1250, success.data.getInt("balance"));
        assertEquals(200, status);
        assertTrue(requestBody, requestBody.contains("adapter=RUNNING_COUNTER"));
        assertTrue(requestBody, requestBody.contains("token=tok-42"));
        assertEquals("ANDROID", platformHeader);
    }

    @Test
    public void failureStatusReachesOnFailureWithTheServersBody() throws Exception {
        send("nothing");

        assertNull(success);
        assertEquals(404, status);
        assertEquals(ResponseHandler.FailureReason.NO_2XX, failureReason);
        assertEquals("No such endpoint", failure.data.getJSONObject("error").getString("message"));
    }
    /**
     * Through a tunnelling proxy, which answers the CONNECT and keeps the connection open: the TLS
     * handshake with the server starts once the proxy's reply is read.
     */
    @Test
    public void tunnelledRequestStartsTlsAfterTheProxysReply() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PreferenceHelper settings = Injector.get(PreferenceHelper.class);
            Request<JSONObject> request = Injector.get(WebApiClient.RequestService.class).requestJson(HttpMethod.GET,
                    "https://api.example.test/scspsd/v2/balance", handler, new ArrayList<>(), WebApiClient.JSON_HANDLER,
                    new RequestConfig(settings, true, false));
            request.setKeyCode(new KeyCode("127.0.0.1", proxy.getLocalPort()));
            new RequestManager().submit(request, null);

            try (Socket tunnel = proxy.accept()) {
                tunnel.setSoTimeout(5000);
                byte[] connect = new byte[1024];
                int read = tunnel.getInputStream().read(connect);
                assertTrue(new String(connect, 0, read, StandardCharsets.US_ASCII).startsWith("CONNECT api.example.test:443 "));
                tunnel.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // A TLS record of type handshake: the client's hello.
                assertEquals(0x16, tunnel.getInputStream().read());
            }
        }
    }
}
