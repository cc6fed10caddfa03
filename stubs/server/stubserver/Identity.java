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

    /** The Pusher app key the SDK connects with, and the secret only the backend knows. */
    private static final String PUSHER_KEY = "identity-video";
    private static final String PUSHER_SECRET = "identity-video-secret";

    private static final AtomicLong SOCKETS = new AtomicLong();
    private static final Map<String, Set<WebSocket>> CHANNELS = new ConcurrentHashMap<>();

    static void register(HttpServer server, JsonObject data, int wsPort) {
        server.createContext("/identity/api/v1/mobile/identifications", exchange -> {
            Map<String, String> params = StubServer.query(exchange);
            JsonObject found = find(data, params);
            if (found == null) {
                StubServer.send(exchange, 404, error("identification not found"));
                return;
            }
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"transaction_id", "pusher_channel", "tokbox_session_id", "tokbox_token"}) {
                answer.add(key, found.get(key));
            }
            StubServer.send(exchange, 200, answer);
        });
        server.createContext("/identity/api/v1/mobile/pusher/auth", exchange -> {
            Map<String, String> params = StubServer.query(exchange);
            String channel = params.get("channel_name");
            String socketId = params.get("socket_id");
            if (socketId == null || !isIdentificationChannel(data, channel)) {
                StubServer.send(exchange, 403, error("channel not authorised"));
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("auth", PUSHER_KEY + ":" + sign(socketId + ":" + channel));
            StubServer.send(exchange, 200, answer);
        });
        server.createContext("/admin/pusher", exchange -> {
            JsonObject body = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
            JsonElement payload = body.get("data");
            String text = payload.isJsonPrimitive() ? payload.getAsString() : payload.toString();
            int count = publish(body.get("channel").getAsString(), body.get("event").getAsString(), text);
            JsonObject answer = new JsonObject();
            answer.addProperty("subscribers", count);
            StubServer.send(exchange, 200, answer);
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

    /** The identification with the given hash (its transaction id, as the deep link carries it), or with the given surname and code. */
    private static JsonObject find(JsonObject data, Map<String, String> params) {
        String hash = params.get("hash");
        String surname = params.get("surname");
        String code = params.get("code");
        for (JsonElement element : data.getAsJsonArray("identifications")) {
            JsonObject identification = element.getAsJsonObject();
            if (hash != null ? hash.equals(identification.get("transaction_id").getAsString())
                    : surname != null && surname.equalsIgnoreCase(identification.get("surname").getAsString())
                    && identification.get("code").getAsString().equals(code)) {
                return identification;
            }
        }
        return null;
    }

    private static boolean isIdentificationChannel(JsonObject data, String channel) {
        for (JsonElement element : data.getAsJsonArray("identifications")) {
            if (element.getAsJsonObject().get("pusher_channel").getAsString().equals(channel)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    /** Hex HMAC-SHA256 of the text with the app secret, as Pusher signs a channel subscription. */
    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(PUSHER_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int publish(String channel, String event, String data) {
        Set<WebSocket> subscribers = CHANNELS.getOrDefault(channel, Set.of());
        for (WebSocket socket : subscribers) {
            socket.send(message(event, channel, data));
        }
        return subscribers.size();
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
            String socketId = SOCKETS.incrementAndGet() + "." + System.nanoTime() % 1000000;
            socket.setAttachment(socketId);
            socket.send(message("pusher:connection_established", null,
                    "{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}"));
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            String event = message.get("event").getAsString();
            if (event.equals("pusher:ping")) {
                socket.send(message("pusher:pong", null, "{}"));
            } else if (event.equals("pusher:subscribe")) {
                JsonObject payload = message.getAsJsonObject("data");
                String channel = payload.get("channel").getAsString();
                String expected = PUSHER_KEY + ":" + sign(socket.getAttachment() + ":" + channel);
                if (channel.startsWith("private-")
                        && (!payload.has("auth") || !payload.get("auth").getAsString().equals(expected))) {
                    socket.send(message("pusher:error", null,
                            "{\"message\":\"Invalid signature for channel " + channel + "\",\"code\":4009}"));
                    return;
                }
                CHANNELS.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(socket);
                socket.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            for (Set<WebSocket> subscribers : CHANNELS.values()) {
                subscribers.remove(socket);
            }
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
