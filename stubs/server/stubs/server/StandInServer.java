package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had here: the web API that
 * endpoints.WebApiClient, RequestFactory and the app's trackers call (under /scspsd/v2/ and
 * /scspsd/v3/), the federated and external MyData sign-in, the VPN library's REST calls
 * (vpn.webapi.WebApiClient), the SDK's REST calls (freewaysdk web.WebRequests), and the fixed
 * content hosts that the code names (the CDN's images.json, points of interest, the roaming-pack
 * portal, the public-IP echo, short links). It keeps users, verification codes, tokens, claims,
 * rewards, favourites, top-ups, subscriptions, usage, events and metadata in memory, reads its
 * content from the JSON files in its data directory (re-read when they change), and prints each
 * verification code that it "sends" by SMS.
 *
 * One plain program on the JDK's HTTP server: {@code new StandInServer(0).start()} listens on
 * 127.0.0.1 at a free port ({@link #getPort()}, {@link #getApiEndpoint()} for the app's
 * FREEWAY_API_ENDPOINT setting). {@link #startFixedHosts} also serves the fixed host names on
 * ports 80/443, for a hosts file that maps them to 127.0.0.1.
 */
public class StandInServer {

    static final String TLS_PASSWORD = "stand-in";

    private final int requestedPort;
    private final File dataDir;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in-server");
        thread.setDaemon(true);
        return thread;
    });
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, DataFile> dataFiles = new HashMap<>();
    private final List<String> smsLog = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> lastCodes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> eventUploads = Collections.synchronizedList(new ArrayList<>());
    private final Api api = new Api(this);
    private final ContentHosts content = new ContentHosts(this);
    private HttpServer apiServer;

    /** Data files from stubs/server/data (or the system property standin.data). */
    public StandInServer(int port) {
        this(port, new File(System.getProperty("standin.data", "stubs/server/data")));
    }

    public StandInServer(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    /** Listens on 127.0.0.1 at the port given to the constructor; 0 takes any free port. */
    public synchronized StandInServer start() throws IOException {
        apiServer = listen(HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0));
        log("listening on " + getApiEndpoint() + ", data from " + dataDir.getAbsolutePath());
        return this;
    }

    /**
     * Also serves the fixed host names (hosts file stubs/hosts) on 127.0.0.1: plain HTTP on
     * httpPort (80 for the code's URLs) and TLS on httpsPort (443), with a self-signed key made by
     * the JDK's keytool in the file named by the system property standin.keystore (default
     * target/stand-in-tls.p12), which the client must trust. A negative port is skipped.
     */
    public synchronized void startFixedHosts(int httpPort, int httpsPort) throws Exception {
        if (httpPort >= 0) {
            listen(HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0));
            log("fixed hosts on http port " + httpPort);
        }
        if (httpsPort >= 0) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            listen(https);
            log("fixed hosts on https port " + httpsPort);
        }
    }

    public synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    public int getPort() {
        return apiServer.getAddress().getPort();
    }

    /** Host and port, the form the app's FREEWAY_API_ENDPOINT setting takes. */
    public String getApiEndpoint() {
        return "127.0.0.1:" + getPort();
    }

    /** The last verification code sent by SMS to a number (with or without its country code). */
    public String lastVerificationCode(String phoneNumber) {
        String digits = Api.digits(phoneNumber);
        String code = null;
        synchronized (lastCodes) {
            for (Map.Entry<String, String> entry : lastCodes.entrySet()) {
                if (!digits.isEmpty() && entry.getKey().endsWith(digits)) {
                    code = entry.getValue();
                }
            }
        }
        return code;
    }

    /** Every SMS sent so far, oldest first. */
    public List<String> getSmsLog() {
        synchronized (smsLog) {
            return new ArrayList<>(smsLog);
        }
    }

    /**
     * The body of each logEvent request taken so far, oldest first, as sent: the app's event
     * uploads ({"token":...,"events":[...]}).
     */
    public List<String> getEventUploads() {
        synchronized (eventUploads) {
            return new ArrayList<>(eventUploads);
        }
    }

    /** Usage: StandInServer [port] [dataDir] [--fixed-hosts] */
    public static void main(String[] args) throws Exception {
        int port = 0;
        File data = null;
        boolean fixedHosts = false;
        for (String arg : args) {
            if (arg.equals("--fixed-hosts")) {
                fixedHosts = true;
            } else if (arg.matches("\\d+")) {
                port = Integer.parseInt(arg);
            } else {
                data = new File(arg);
            }
        }
        StandInServer server = data == null ? new StandInServer(port) : new StandInServer(port, data);
        server.start();
        if (fixedHosts) {
            server.startFixedHosts(80, 443);
        }
    }

    private HttpServer listen(HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        servers.add(server);
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        try {
            Call call = new Call(exchange);
            reply = content.route(call);
            if (reply == null) {
                reply = api.route(call);
            }
        } catch (IllegalArgumentException e) {
            reply = Reply.error(400, "Malformed request: " + e.getMessage(), 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "Stand-in failure: " + e, 0);
        }
        log(line + " -> " + reply.status);
        byte[] body = reply.bytes();
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", reply.contentType);
        headers.putAll(reply.headers);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    void log(String message) {
        System.out.println("[stand-in] " + message);
    }

    /** Sends a text the way an SMS gateway would: here, to the log. */
    void sendSms(String to, String code, String text) {
        lastCodes.remove(to);
        lastCodes.put(to, code);
        String entry = "to +" + to + ": " + text;
        smsLog.add(entry);
        System.out.println("[stand-in SMS] " + entry);
    }

    void recordEventUpload(String body) {
        eventUploads.add(body);
    }

    /** A data file's JSON, re-read when the file changes; an empty object when it is missing. */
    @SuppressWarnings("unchecked")
    Map<String, Object> data(String name) {
        DataFile file = dataFile(name);
        return file == null || !(file.json instanceof Map) ? new LinkedHashMap<>() : (Map<String, Object>) file.json;
    }

    synchronized DataFile dataFile(String name) {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            dataFiles.remove(name);
            return null;
        }
        DataFile cached = dataFiles.get(name);
        if (cached == null || cached.modified != file.lastModified() || cached.length != file.length()) {
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                cached = new DataFile(file.lastModified(), file.length(), bytes);
                dataFiles.put(name, cached);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return cached;
    }

    File dataDir() {
        return dataDir;
    }

    private SSLContext tlsContext() throws Exception {
        File keyStore = new File(System.getProperty("standin.keystore", "target/stand-in-tls.p12"));
        if (!keyStore.isFile()) {
            File parent = keyStore.getAbsoluteFile().getParentFile();
            parent.mkdirs();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            String names = String.join(",dns:", ContentHosts.FIXED_HOSTS);
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-storetype", "PKCS12", "-keystore",
                    keyStore.getAbsolutePath(), "-storepass", TLS_PASSWORD, "-keypass", TLS_PASSWORD,
                    "-dname", "CN=stand-in", "-ext", "SAN=dns:" + names).inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, TLS_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, TLS_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * The wall clock, read through java.time: Robolectric rewrites System.currentTimeMillis calls
     * in the classes its sandbox loads (this one too, when a test starts the server).
     */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A data file as last read. */
    static final class DataFile {
        final long modified;
        final long length;
        final String text;
        final Object json;

        DataFile(long modified, long length, byte[] bytes) {
            this.modified = modified;
            this.length = length;
            this.text = new String(bytes, StandardCharsets.UTF_8);
            Object parsed = null;
            try {
                parsed = Json.parse(text);
            } catch (IllegalArgumentException e) {
                System.out.println("[stand-in] not JSON: " + e.getMessage());
            }
            this.json = parsed;
        }
    }

    /** One request: where it went, its query and form parameters, and its JSON body if any. */
    static final class Call {
        final String method;
        final String scheme;
        final String host;
        final String authority;
        final String path;
        final Headers headers;
        final String remoteAddress;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Object> json;
        final String body;

        Call(HttpExchange exchange) throws IOException {
            URI uri = exchange.getRequestURI();
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
            remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            // The app's socket client puts the whole URL in the request line; other clients send
            // a path and a Host header.
            if (uri.getHost() != null) {
                authority = uri.getRawAuthority();
            } else {
                String hostHeader = headers.getFirst("Host");
                authority = hostHeader != null ? hostHeader : "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            host = authority.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = uri.getPath() == null ? "/" : uri.getPath();
            readForm(uri.getRawQuery());
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = String.valueOf(headers.getFirst("Content-Type"));
            if (contentType.contains("json") || body.trim().startsWith("{")) {
                json = body.trim().isEmpty() ? new LinkedHashMap<>() : Json.parseObject(body);
            } else {
                json = new LinkedHashMap<>();
                readForm(body);
            }
        }

        private void readForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), value);
            }
        }

        /** A field of the JSON body, else a query or form parameter; null when absent. */
        String param(String name) {
            Object value = json.get(name);
            if (value != null) {
                return value instanceof String ? (String) value : Json.write(value);
            }
            return params.get(name);
        }

        /** The caller's token, under any of the names the app, the VPN library and the SDK use. */
        String token() {
            for (String name : new String[]{"token", "accessToken"}) {
                String value = param(name);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
            return null;
        }

        /** The URL of this request's directory, e.g. "http://127.0.0.1:8080/scspsd/v2/". */
        String baseUrl() {
            return scheme + "://" + authority + path.substring(0, path.lastIndexOf('/') + 1);
        }
    }

    /** One answer. JSON answers of the web API also carry serverTime, unless plain. */
    static final class Reply {
        final int status;
        final Map<String, Object> json;
        final String text;
        final byte[] raw;
        String contentType = "application/json";
        boolean plain;
        final Map<String, List<String>> headers = new HashMap<>();

        private Reply(int status, Map<String, Object> json, String text, byte[] raw) {
            this.status = status;
            this.json = json;
            this.text = text;
            this.raw = raw;
        }

        static Reply json(int status, Map<String, Object> json) {
            return new Reply(status, json, null, null);
        }

        static Reply ok(Object... keysAndValues) {
            return json(200, Json.object(keysAndValues));
        }

        /** The error shape the app's callbacks read: {"error":{"message":...,"errorCode":...}}. */
        static Reply error(int status, String message, int errorCode) {
            return json(status, Json.object("error", Json.object("message", message, "errorCode", errorCode)));
        }

        static Reply text(int status, String contentType, String text) {
            Reply reply = new Reply(status, null, text, null);
            reply.contentType = contentType;
            return reply;
        }

        static Reply bytes(String contentType, byte[] raw) {
            Reply reply = new Reply(200, null, null, raw);
            reply.contentType = contentType;
            return reply;
        }

        Reply header(String name, String value) {
            headers.put(name, Collections.singletonList(value));
            return this;
        }

        Reply plain() {
            plain = true;
            return this;
        }

        byte[] bytes() {
            if (raw != null) {
                return raw;
            }
            String body = json != null ? Json.write(json) : text;
            return body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** A refusal that ends a handler with the given reply. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        Refusal(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }
}
