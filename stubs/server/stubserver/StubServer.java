/*
 * Replacement server for the servers the app talks to (HAL3 and APING APIs, the identity backend and its
 * Pusher channels). It runs on loopback with in-memory state seeded from data.json; each area registers
 * its own endpoints.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** Login tokens of the HAL3 API, mapped to the customer number they belong to. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();

    private static final Gson GSON = new Gson();

    public static void main(String[] args) throws IOException {
        int httpPort = Integer.parseInt(args[0]);
        int wsPort = Integer.parseInt(args[1]);
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8)).getAsJsonObject();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        Identity.register(server, data, wsPort);
        Hal3Accounts.register(server, data);
        Aping.register(server, data);
        Hal3Bookings.register(server, data);
        ApingCars.register(server, data);
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + httpPort + "/ and ws://127.0.0.1:" + wsPort);
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The parameters of the query string and, for a form post, of the body. */
    public static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body(exchange), params);
        }
        return params;
    }

    private static void parse(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    public static void send(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] bytes = (json instanceof String ? (String) json : GSON.toJson(json)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The customer number of the request's Bearer token, or null when it has none or it expired. */
    public static String customer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        return sessions.get(auth.substring("Bearer ".length()));
    }
}
