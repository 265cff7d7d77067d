// Stand-in for the shop's backend servers (the .example hosts, the mail and SMS gateways, Google's geocoding and places web services): an HTTPS server on 127.0.0.1:443.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One handler serves every host named in stubs/backend/hosts; the app's JVM reaches it through
 * -Djdk.net.hosts.file and trusts it through the trust store, which also holds this server's key.
 * Settings (system properties): backend.keystore (default: javax.net.ssl.trustStore, then
 * target/backend.p12), backend.password (default: javax.net.ssl.trustStorePassword, then
 * "standin"), backend.port (443), backend.log (print each request).
 */
public final class Backend {

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Store store = new Store();
    private final boolean log = Boolean.getBoolean("backend.log");

    private Backend(HttpsServer server) {
        this.server = server;
    }

    /** Starts a server seeded from seed.json (classpath, else stubs/backend/data). */
    public static Backend start() throws Exception {
        String keystore = System.getProperty("backend.keystore", System.getProperty("javax.net.ssl.trustStore", "target/backend.p12"));
        char[] password = System.getProperty("backend.password", System.getProperty("javax.net.ssl.trustStorePassword", "standin")).toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables now: Robolectric later puts Conscrypt first among the
        // security providers, and the JDK's lazy set-up fails against it.
        ssl.createSSLEngine();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port", 443)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Backend backend = new Backend(server);
        backend.reseed();
        server.createContext("/", backend::serve);
        server.setExecutor(backend.executor);
        server.start();
        return backend;
    }

    /** Puts the store back to the seed data. */
    public void reseed() throws IOException {
        try (InputStream seed = seed()) {
            synchronized (store) {
                store.load(seed);
            }
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** For manual runs: starts the server, prints each request, and waits until killed. */
    public static void main(String[] args) throws Exception {
        System.setProperty("backend.log", System.getProperty("backend.log", "true"));
        Backend backend = start();
        System.out.println("Backend stand-in listening on " + backend.server.getAddress());
        Thread.currentThread().join();
    }

    private static InputStream seed() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/seed.json");
        return in != null ? in : new FileInputStream(new File("stubs/backend/data/seed.json"));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Request request = null;
        try {
            request = new Request(exchange);
            synchronized (store) {
                reply = Routes.handle(store, request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        if (log) {
            System.out.println(exchange.getRequestMethod() + " https://" + (request == null ? "?" : request.host)
                    + exchange.getRequestURI() + " -> " + reply.status);
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A request: host, verb, decoded path segments, query parameters and the body (JSON when it parses, else text). */
    static final class Request {
        final String method;
        final String host;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final JsonElement body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
            // Google's services read '+' in a query as a space; the shop's servers keep it (a zone
            // like Etc/GMT+3 is sent as is).
            boolean form = host.equals("maps.googleapis.com");
            for (String s : exchange.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    seg.add(decode(s, false));
                }
            }
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq), form);
                    if (!name.isEmpty() && !query.containsKey(name)) {
                        query.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1), form));
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            String text = bytes.toString(StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            JsonElement json = null;
            if (!text.isBlank() && type.contains("json")) {
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    json = null;
                }
            }
            body = json != null ? json : text.isEmpty() ? null : new JsonPrimitive(text);
        }

        /** A query parameter by name, any case; null when missing, blank or the text "null". */
        String q(String name) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    String v = e.getValue().trim();
                    return v.isEmpty() || v.equals("null") ? null : v;
                }
            }
            return null;
        }

        private static String decode(String s, boolean form) {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type and body text (null for none). */
    static final class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(JsonElement body) {
            return new Reply(200, "application/json;charset=UTF-8", body.toString());
        }

        static Reply text(String body) {
            return new Reply(200, "text/plain;charset=UTF-8", body);
        }

        static Reply empty() {
            return new Reply(200, "text/plain;charset=UTF-8", null);
        }

        static Reply error(int status, String message) {
            com.google.gson.JsonObject error = new com.google.gson.JsonObject();
            error.addProperty("status", status);
            error.addProperty("error", message);
            return new Reply(status, "application/json;charset=UTF-8", error.toString());
        }
    }
}
