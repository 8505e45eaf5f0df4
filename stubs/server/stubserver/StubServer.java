/*
 * Stand-in for the app's own server, which can't be had: one small HTTP server (the JDK's
 * com.sun.net.httpserver) on a free local port that answers the v4 client API, the /client/lu REST API,
 * the WebUI pages, the goods-review server, the server-time function and the image CDN, each answer
 * computed from the request and the state it keeps (State). The app reaches it through its one setting,
 * the system property app.server (ConnectConfig.SERVER).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.arnx.jsonic.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class StubServer {
    /** The app's one setting: the base URL that stands in for every own host (e.g. http://127.0.0.1:PORT/). */
    public static final String SETTING = "app.server";

    /** One part's endpoints; each part names its class in PARTS. */
    public interface Part {
        void register(StubServer server);
    }

    /** One endpoint. An answer that is a String goes out as text, byte[] as bytes, a Reply as it is, anything else as JSON. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    /** The parts, one a line: each adds its endpoints in register(). */
    private static Part[] parts() {
        return new Part[] {
                new V4Api(),
                new LuApi(),
                new WebApi(),
                new RewardApi(),
                new PrivonorApi(),
        };
    }

    private static StubServer running;

    private final State state = new State();
    private final Map<String, Route> routes = new HashMap<>();
    private final TreeMap<String, Route> prefixRoutes = new TreeMap<>();
    private HttpServer http;

    private StubServer() {
        for (Part part : parts()) {
            part.register(this);
        }
    }

    /**
     * Starts the server (once; later calls return the running one) on the port the setting names,
     * or a free one that it then writes into the setting, so the app's addresses point here.
     */
    public static synchronized StubServer start() {
        try {
            if (running == null) {
                running = new StubServer();
            }
            if (running.http == null) {
                running.listen(port());
            }
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Stops the server (its state stays for the next start()); the app's calls then fail as with no network. */
    public static synchronized void stop() {
        if (running != null && running.http != null) {
            running.http.stop(0);
            running.http = null;
        }
    }

    /**
     * Makes sure the setting names a local address before the app reads it: a free port is chosen once
     * per JVM and kept, so every start() listens where the app already points.
     */
    public static synchronized String url() {
        if (System.getProperty(SETTING) == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty(SETTING, "http://127.0.0.1:" + s.getLocalPort() + "/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return System.getProperty(SETTING);
    }

    private static int port() {
        return URI.create(url()).getPort();
    }

    /** The server's data (users, points, missions, stamps, reviews, files): tests may read it. */
    public State state() {
        return state;
    }

    /** Adds an endpoint for one path (e.g. "/client/lu/point/action"); any method. */
    public void on(String path, Route route) {
        routes.put(path, route);
    }

    /** Adds an endpoint for every path under a prefix (e.g. "/image/"); the longest prefix wins. */
    public void onPrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        // its dispatcher thread takes the daemon state of the thread that starts it: a daemon, so no run waits on it
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Route find(String path) {
        Route route = routes.get(path);
        if (route == null && !path.endsWith("/")) {
            route = routes.get(path + "/");
        }
        for (Map.Entry<String, Route> e = prefixRoutes.floorEntry(path); route == null && e != null;
             e = prefixRoutes.lowerEntry(e.getKey())) {
            if (path.startsWith(e.getKey())) {
                route = e.getValue();
            }
        }
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(this, exchange);
            Route route = find(call.path());
            Object answer = route == null ? null : route.answer(call);
            reply = answer == null ? Reply.status(404, "no such endpoint: " + call.path())
                    : answer instanceof Reply ? (Reply) answer
                    : answer instanceof String ? Reply.text((String) answer)
                    : answer instanceof byte[] ? new Reply(200, "application/octet-stream", (byte[]) answer)
                    : Reply.json(answer);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** One request: method, path, query, headers and body. */
    public static final class Call {
        private final StubServer server;
        private final HttpExchange exchange;
        private final byte[] body;
        private final Map<String, String> query = new HashMap<>();

        Call(StubServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.exchange = exchange;
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            body = buf.toByteArray();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }

        public StubServer server() {
            return server;
        }

        /** This server's address as the caller reached it, ending in "/" (for addresses in answers). */
        public String base() {
            return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        }

        public String path() {
            return exchange.getRequestURI().getPath();
        }

        /** A query parameter, or null. */
        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() {
            return body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body as maps and lists (an empty body gives an empty map). */
        public Map<String, Object> json() {
            String text = text().trim();
            if (text.isEmpty()) {
                return new HashMap<>();
            }
            return JSON.decode(text);
        }
    }

    /** An answer with its status, content type, headers and body. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", JSON.encode(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
