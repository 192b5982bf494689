// Stands in for Pusher's websocket service (wss://ws.pusherapp.com/app/<key>): the Pusher protocol over TLS with public channels.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.SSLSocketChannel2;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.DefaultSSLWebSocketServerFactory;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

class PusherServer extends WebSocketServer {
    final String key;
    final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();
    final AtomicLong sockets = new AtomicLong(1000);

    PusherServer(InetSocketAddress address, SSLContext ssl, String key) {
        super(address);
        this.key = key;
        // The library's SSL channel shuts its executor down when one connection closes, so this one ignores shutdowns.
        ExecutorService tasks = new ThreadPoolExecutor(0, 16, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread t = new Thread(r, "standin-pusher-tls");
            t.setDaemon(true);
            return t;
        }) {
            @Override
            public void shutdown() {
            }

            @Override
            public List<Runnable> shutdownNow() {
                return Collections.emptyList();
            }
        };
        // TLS 1.2 only: the library's SSL channel predates TLS 1.3.
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl, tasks) {
            @Override
            public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
                SSLEngine engine = sslcontext.createSSLEngine();
                engine.setUseClientMode(false);
                engine.setEnabledProtocols(new String[]{"TLSv1.2"});
                return new SSLSocketChannel2(channel, engine, exec, key);
            }
        });
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (!path.startsWith("/app/" + key + "?") && !path.equals("/app/" + key)) {
            conn.send(frame("pusher:error", null, "{\"message\":\"App key not in this app\",\"code\":4001}"));
            conn.close(4001, "App key not in this app");
            return;
        }
        channels.put(conn, new CopyOnWriteArraySet<String>());
        long id = sockets.incrementAndGet();
        conn.send(frame("pusher:connection_established", null, "{\"socket_id\":\"" + id + "." + (id * 7919 % 100003) + "\",\"activity_timeout\":120}"));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject m = JsonParser.parseString(message).getAsJsonObject();
        String event = m.has("event") ? m.get("event").getAsString() : "";
        JsonElement data = m.get("data");
        if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
        Set<String> subscribed = channels.get(conn);
        if (subscribed == null) return;
        if (event.equals("pusher:ping")) {
            conn.send(frame("pusher:pong", null, "{}"));
        } else if (event.equals("pusher:subscribe") || event.equals("pusher:unsubscribe")) {
            String channel = data.getAsJsonObject().get("channel").getAsString();
            if (event.equals("pusher:unsubscribe")) {
                subscribed.remove(channel);
            } else if (channel.startsWith("private-") || channel.startsWith("presence-")) {
                conn.send(frame("pusher:subscription_error", channel, "{\"type\":\"AuthError\",\"error\":\"Only public channels are served\",\"status\":401}"));
            } else {
                subscribed.add(channel);
                conn.send(frame("pusher_internal:subscription_succeeded", channel, "{}"));
            }
        } else {
            conn.send(frame("pusher:error", null, "{\"message\":\"Unsupported event " + event.replace("\"", "") + "\",\"code\":null}"));
        }
    }

    /** Sends an app event to every connection subscribed to the channel; data goes as a JSON string. */
    void trigger(String channel, String event, JsonElement data) {
        String f = frame(event, channel, data.toString());
        for (Map.Entry<WebSocket, Set<String>> e : channels.entrySet()) {
            if (e.getValue().contains(channel) && e.getKey().isOpen()) e.getKey().send(f);
        }
    }

    static String frame(String event, String channel, String data) {
        JsonObject f = new JsonObject();
        f.addProperty("event", event);
        if (channel != null) f.addProperty("channel", channel);
        f.addProperty("data", data);
        return f.toString();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        channels.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) channels.remove(conn);
        else ex.printStackTrace();
    }
}
