package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * serves the endpoints the app calls under the same paths. It decrypts the request fields and
 * encrypts its replies with the app's cipher, and answers from its own state, which starts from the
 * seed files in stubs/server/seed and changes with each request.
 * Start: see README ("Backend stand-in").
 */
public class StubServer {
    private final HttpServer http;
    private final State state;
    private final Map<String, Endpoint> posts = new HashMap<>();
    private final Map<String, Endpoint> gets = new HashMap<>();

    private StubServer(int port) throws IOException {
        File seed = new File(System.getProperty("stub.seed", "stubs/server/seed"));
        File log = new File(System.getProperty("stub.log", "target/stub-server.log"));
        if (log.getParentFile() != null) {
            log.getParentFile().mkdirs();
        }
        state = new State(seed, log);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        AuthApi.register(server);
        ProfileApi.register(server);
        SyncApi.register(server);
        SalesApi.register(server);
        PlansApi.register(server);
        WalletApi.register(server);
        BankApi.register(server);
        OrderApi.register(server);
        PinApi.register(server);
        MiscApi.register(server);
        server.http.start();
        server.state.log("listening on http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public State state() {
        return state;
    }

    public synchronized void reset() throws IOException {
        state.load();
    }

    public void post(String path, Endpoint endpoint) {
        posts.put(path, endpoint);
    }

    public void get(String path, Endpoint endpoint) {
        gets.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        boolean isGet = "GET".equals(exchange.getRequestMethod());
        Endpoint endpoint = (isGet ? gets : posts).get(path);
        File media = new File(System.getProperty("stub.seed", "stubs/server/seed"), path);
        if (isGet && path.startsWith("media/") && media.isFile()) {
            // the images the app media list names
            byte[] image = java.nio.file.Files.readAllBytes(media.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            return;
        }
        int code = 200;
        String body;
        try {
            if (endpoint == null) {
                code = 404;
                body = "no such endpoint: " + path;
            } else {
                body = answer(endpoint, isGet, new Req(state, exchange.getRequestHeaders().getFirst("Content-Type"),
                        readAll(exchange.getRequestBody())));
            }
        } catch (Exception e) {
            code = 500;
            body = "error: " + e;
            state.log(path + " failed: " + e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(Endpoint endpoint, boolean isGet, Req req) throws Exception {
        Object reply;
        try {
            reply = endpoint.handle(req);
        } catch (Fail fail) {
            JSONObject failure = new JSONObject().put("RESPONSE", false).put("RESPONSE_MSG", fail.getMessage());
            if (fail.invalidLogin) {
                failure.put("INVALID_LOGIN", "true");
            }
            reply = failure;
        }
        String text = reply instanceof JSONObject ? "[" + reply + "]" : String.valueOf(reply);
        return isGet ? text : Crypto.encrypt(text);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
    }
}
