/*
 * Replacement for the identity-video backend and its Pusher service: the identification lookup of the
 * mobile API, the authorisation of private Pusher channels, a Pusher protocol WebSocket server and an
 * admin context through which the agent's side (a test or the start command) publishes channel events.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Identity {

    /** The Pusher app key the SDK connects with; only the backend knows the secret. */
    private static final String PUSHER_KEY = "identity-video";
    private static final byte[] PUSHER_SECRET = "identity-video-secret".getBytes(StandardCharsets.UTF_8);

    private static final AtomicLong SOCKETS = new AtomicLong();
    private static final Map<String, Set<WebSocket>> CHANNELS = new ConcurrentHashMap<>();

    static void register(HttpServer server, JsonObject data, int wsPort) {
        server.createContext("/identity/api/v1/mobile/identifications", exchange -> {
            Map<String, String> params = StubServer.query(exchange);
            String hash = params.get("hash");
            for (JsonElement element : data.getAsJsonArray("identifications")) {
                JsonObject found = element.getAsJsonObject();
                if (hash != null ? hash.equals(found.get("transaction_id").getAsString())
                        : found.get("surname").getAsString().equalsIgnoreCase(params.get("surname"))
                        && found.get("code").getAsString().equals(params.get("code"))) {
                    JsonObject answer = new JsonObject();
                    for (String key : new String[]{"transaction_id", "pusher_channel", "tokbox_session_id", "tokbox_token"}) {
                        answer.add(key, found.get(key));
                    }
                    StubServer.send(exchange, 200, answer);
                    return;
                }
            }
            StubServer.send(exchange, 404, "{\"error\":\"identification not found\"}");
        });
        server.createContext("/identity/api/v1/mobile/pusher/auth", exchange -> {
            Map<String, String> params = StubServer.query(exchange);
            String channel = params.get("channel_name");
            for (JsonElement element : data.getAsJsonArray("identifications")) {
                if (params.containsKey("socket_id") && element.getAsJsonObject().get("pusher_channel").getAsString().equals(channel)) {
                    StubServer.send(exchange, 200, "{\"auth\":\"" + auth(params.get("socket_id"), channel) + "\"}");
                    return;
                }
            }
            StubServer.send(exchange, 403, "{\"error\":\"channel not authorised\"}");
        });
        server.createContext("/admin/pusher", exchange -> {
            JsonObject body = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
            String channel = body.get("channel").getAsString();
            Set<WebSocket> subscribers = CHANNELS.getOrDefault(channel, Set.of());
            for (WebSocket socket : subscribers) {
                // A socket that is closing stays listed until onClose, and takes no message.
                if (socket.isOpen()) {
                    socket.send(message(body.get("event").getAsString(), channel, body.get("data").toString()));
                }
            }
            StubServer.send(exchange, 200, "{\"subscribers\":" + subscribers.size() + "}");
        });
        PusherServer pusher = new PusherServer(new InetSocketAddress("127.0.0.1", wsPort));
        pusher.setReuseAddr(true);
        pusher.start();
        try {
            // The start line tells the caller that clients may connect.
            pusher.started.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key and the hex HMAC-SHA256 of socket and channel, as Pusher signs a channel subscription. */
    private static String auth(String socketId, String channel) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(PUSHER_SECRET, "HmacSHA256"));
            StringBuilder hex = new StringBuilder(PUSHER_KEY + ":");
            for (byte b : mac.doFinal((socketId + ":" + channel).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Pusher protocol message; data travels as a JSON string. */
    private static String message(String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) {
            message.addProperty("channel", channel);
        }
        message.addProperty("data", data);
        return message.toString();
    }

    private static class PusherServer extends WebSocketServer {

        private final CountDownLatch started = new CountDownLatch(1);

        PusherServer(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            String socketId = "1." + SOCKETS.incrementAndGet();
            socket.setAttachment(socketId);
            socket.send(message("pusher:connection_established", null, "{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}"));
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            String event = message.get("event").getAsString();
            // Every event other than ping and subscribe is ignored here, pusher:unsubscribe among
            // them. Pusher removes the socket from the channel on unsubscribe.
            if (event.equals("pusher:ping")) {
                socket.send(message("pusher:pong", null, "{}"));
            } else if (event.equals("pusher:subscribe")) {
                JsonObject payload = message.getAsJsonObject("data");
                String channel = payload.get("channel").getAsString();
                // Every channel needs a valid signature here, so a subscribe without auth gets an
                // error. Pusher, by contrast, lets a client join a public channel without a
                // signature; that is any channel not named with the private- or presence- prefix.
                if (!payload.has("auth") || !payload.get("auth").getAsString().equals(auth(socket.getAttachment(), channel))) {
                    socket.send(message("pusher:error", null, "{\"message\":\"Invalid signature\",\"code\":4009}"));
                    return;
                }
                CHANNELS.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(socket);
                socket.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            CHANNELS.values().forEach(subscribers -> subscribers.remove(socket));
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            e.printStackTrace();
            // Without a socket the server itself failed to start.
            started.countDown();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
