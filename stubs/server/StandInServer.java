// Stands in for the app's backend, Pusher and S3 on loopback (see stubs/server/hosts): starts the HTTPS and WSS servers.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    static Api api;
    static S3 s3;
    static PusherServer pusher;

    private StandInServer() {
    }

    /** JVM-wide handle (a system property holding a Runnable), so that class loaders other than the first share one server. */
    static final String RESET = "standin.server.reset";

    /** Starts the servers once per JVM: API on 127.0.0.1, Pusher on 127.0.0.2, S3 on 127.0.0.3, each on port 443. */
    public static synchronized void start() {
        if (System.getProperties().get(RESET) instanceof Runnable) return;
        int port = Integer.getInteger("standin.port", 443);
        try {
            // Binds the websocket port here so that a busy port shows now rather than in the server's thread.
            new ServerSocket(port, 1, InetAddress.getByName(address("ws.pusherapp.com", "127.0.0.2"))).close();
        } catch (IOException busy) {
            // Another JVM (a parallel test run or the standalone server) serves already: share it, resetting it by its reset call.
            System.getProperties().put(RESET, (Runnable) StandInServer::remoteReset);
            return;
        }
        List<HttpsServer> started = new ArrayList<>();
        try {
            SSLContext ssl = sslContext();
            pusher = new PusherServer(new InetSocketAddress(address("ws.pusherapp.com", "127.0.0.2"), port), ssl, "YOUR_PUSHER_APP_KEY");
            Api a = new Api(new File(System.getProperty("standin.data", "stubs/server/data")), pusher);
            s3 = new S3(a.bucket(), a.s3Credential("access_key_id"), a.s3Credential("region"));
            started.add(https(ssl, address("api.eventapp.example", "127.0.0.1"), port, r -> r.path.equals("/standin/reset") && r.method.equals("POST") ? localReset() : a.handle(r)));
            started.add(https(ssl, address("eventapp-media.s3.amazonaws.com", "127.0.0.3"), port, s3::handle));
            pusher.start();
            api = a;
            System.getProperties().put(RESET, (Runnable) StandInServer::localReset);
        } catch (Exception e) {
            for (HttpsServer server : started) server.stop(0);
            throw new IllegalStateException("Stand-in server failed to start", e);
        }
    }

    /** Reloads the sample data and forgets every identity, upload and stored object. */
    public static synchronized void reset() {
        start();
        ((Runnable) System.getProperties().get(RESET)).run();
    }

    static synchronized Res localReset() {
        api.load();
        s3.clear();
        return Res.json(200, "{\"reset\":true}");
    }

    static void remoteReset() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.eventapp.example/standin/reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) throw new IllegalStateException("Stand-in reset answered " + c.getResponseCode());
        } catch (IOException e) {
            throw new IllegalStateException("Port 443 is taken, and not by a stand-in server", e);
        }
    }

    /** Where the hosts file (jdk.net.hosts.file) points the name, so that runs with other loopback addresses don't meet. */
    static String address(String name, String fallback) {
        try {
            InetAddress address = InetAddress.getByName(name);
            return address.isLoopbackAddress() ? address.getHostAddress() : fallback;
        } catch (IOException e) {
            return fallback;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server: https://api.eventapp.example (127.0.0.1), wss://ws.pusherapp.com (127.0.0.2), S3 (127.0.0.3)");
        Thread.currentThread().join();
    }

    static SSLContext sslContext() throws Exception {
        File keys = new File(System.getProperty("standin.keys", "target/standin/keys.p12"));
        String trust = System.getProperty("javax.net.ssl.trustStore");
        if (System.getProperty("standin.keys") == null && trust != null && new File(new File(trust).getParentFile(), "keys.p12").isFile()) {
            keys = new File(new File(trust).getParentFile(), "keys.p12");
        }
        if (!keys.isFile()) {
            new ProcessBuilder("sh", "stubs/server/setup.sh", keys.getParent()).inheritIO().start().waitFor();
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static HttpsServer https(SSLContext ssl, String ip, int port, Function<Req, Res> handler) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + ip);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> serve(ex, handler));
        server.start();
        return server;
    }

    static void serve(HttpExchange ex, Function<Req, Res> handler) throws IOException {
        Res res;
        try {
            res = handler.apply(new Req(ex));
        } catch (NumberFormatException | com.google.gson.JsonParseException | IllegalStateException e) {
            res = Api.error(400, "bad request: " + e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Api.error(500, e.toString());
        }
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean empty = res.body == null || res.body.length == 0 || res.code == 304 || res.code == 204
                || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.code, empty ? -1 : res.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    /** One request: method, host (without port), path, decoded query, headers and the whole body. */
    static final class Req {
        final String method, host, path;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    query.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            body = out.toByteArray();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        static String dec(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IOException e) {
                return s;
            }
        }
    }

    /** One response: status, headers and body. */
    static final class Res {
        final int code;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.body = body;
            if (type != null) headers.put("Content-Type", type);
        }

        static Res json(int code, String json) {
            return new Res(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        Res header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
