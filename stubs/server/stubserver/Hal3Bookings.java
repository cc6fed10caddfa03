/*
 * Replacement for the booking part of the HAL3 API: booking, the customer's bookings, a change of the
 * end and cancelling. In memory, seeded from the data file's "bookings" (times in minutes from start).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hal3Bookings {

    private static final String PATH = "/hal3/bookings";

    static final List<JsonObject> bookings = new CopyOnWriteArrayList<>();

    static void register(HttpServer server, JsonObject data) {
        long start = System.currentTimeMillis();
        for (JsonElement element : data.getAsJsonArray("bookings")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject booking = booking(data, seed.get("id").getAsString(), seed.get("customerNr").getAsString(),
                    seed.get("rentalObjectUid").getAsString(), start + seed.get("begin").getAsLong() * 60000,
                    start + seed.get("end").getAsLong() * 60000);
            booking.add("status", seed.get("status"));
            bookings.add(booking);
        }

        server.createContext(PATH, exchange -> {
            String customerNr = StubServer.customer(exchange);
            if (customerNr == null) {
                StubServer.send(exchange, 401, error(401, "Login expired", null));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.equals(PATH)) {
                if (exchange.getRequestMethod().equals("POST")) {
                    book(exchange, data, customerNr);
                } else {
                    list(exchange, customerNr);
                }
                return;
            }
            JsonObject booking = find(path.substring(PATH.length() + 1));
            if (booking == null || !booking.get("customerNr").getAsString().equals(customerNr)) {
                StubServer.send(exchange, 404, error(4040, "Unknown booking", null));
            } else if (exchange.getRequestMethod().equals("DELETE")) {
                cancel(exchange, booking);
            } else {
                changeEnd(exchange, booking);
            }
        });
    }

    static boolean isFree(String rentalObjectUid, long begin, long end, JsonObject except) {
        for (JsonObject booking : bookings) {
            if (booking != except && booking.get("rentalObjectUid").getAsString().equals(rentalObjectUid)
                    && booking.get("begin").getAsLong() < end && begin < booking.get("end").getAsLong()) {
                return false;
            }
        }
        return true;
    }

    static JsonObject find(String id) {
        for (JsonObject booking : bookings) {
            if (booking.get("id").getAsString().equals(id)) {
                return booking;
            }
        }
        return null;
    }

    /** The vehicle with its station under "station", or null. */
    static JsonObject vehicle(JsonObject data, String uid) {
        for (JsonElement station : data.getAsJsonArray("stations")) {
            for (JsonElement element : station.getAsJsonObject().getAsJsonArray("rentalObjects")) {
                if (element.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                    JsonObject vehicle = element.getAsJsonObject().deepCopy();
                    vehicle.add("station", station);
                    return vehicle;
                }
            }
        }
        return null;
    }

    private static void list(HttpExchange exchange, String customerNr) throws IOException {
        JsonArray own = new JsonArray();
        bookings.stream().filter(booking -> booking.get("customerNr").getAsString().equals(customerNr))
                .forEach(own::add);
        JsonObject answer = new JsonObject();
        answer.add("bookings", own);
        StubServer.send(exchange, 200, answer);
    }

    private static synchronized void book(HttpExchange exchange, JsonObject data, String customerNr) throws IOException {
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        String uid = request.get("rentalObjectUid").getAsString();
        long begin = request.get("begin").getAsLong();
        long end = request.get("end").getAsLong();
        for (JsonElement customer : data.getAsJsonObject("accounts").getAsJsonArray("customers")) {
            JsonObject candidate = customer.getAsJsonObject();
            if (candidate.get("customerNr").getAsString().equals(customerNr)
                    && candidate.getAsJsonObject("profile").get("locked").getAsBoolean()) {
                StubServer.send(exchange, 403, error(4030, "Account locked", null));
                return;
            }
        }
        if (vehicle(data, uid) == null || end <= begin) {
            StubServer.send(exchange, 400, error(4000, "Invalid booking", null));
        } else if (!isFree(uid, begin, end, null)) {
            StubServer.send(exchange, 409, error(4090, "Vehicle not available", null));
        } else {
            JsonObject booking = booking(data, "B" + System.nanoTime(), customerNr, uid, begin, end);
            booking.addProperty("status", "CONFIRMED");
            bookings.add(booking);
            StubServer.send(exchange, 201, booking);
        }
    }

    private static synchronized void changeEnd(HttpExchange exchange, JsonObject booking) throws IOException {
        long end = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject().get("end").getAsLong();
        if (end <= Math.max(booking.get("begin").getAsLong(), System.currentTimeMillis())) {
            StubServer.send(exchange, 400, error(4001, "Invalid end", null));
        } else if (!isFree(booking.get("rentalObjectUid").getAsString(), booking.get("begin").getAsLong(), end, booking)) {
            StubServer.send(exchange, 409, error(4091, "Vehicle not available", null));
        } else {
            booking.addProperty("end", end);
            StubServer.send(exchange, 200, booking);
        }
    }

    private static synchronized void cancel(HttpExchange exchange, JsonObject booking) throws IOException {
        if (booking.get("begin").getAsLong() <= System.currentTimeMillis()) {
            StubServer.send(exchange, 409, error(4092, "Booking started", null));
        } else {
            bookings.remove(booking);
            StubServer.send(exchange, 200, booking);
        }
    }

    private static JsonObject booking(JsonObject data, String id, String customerNr, String uid, long begin, long end) {
        JsonObject vehicle = vehicle(data, uid);
        JsonObject booking = new JsonObject();
        booking.addProperty("id", id);
        booking.addProperty("customerNr", customerNr);
        booking.addProperty("rentalObjectUid", uid);
        booking.add("rentalObjectName", vehicle.get("name"));
        booking.add("licensePlate", vehicle.get("licensePlate"));
        booking.add("areaName", vehicle.getAsJsonObject("station").get("name"));
        booking.add("lat", vehicle.get("lat"));
        booking.add("lng", vehicle.get("lng"));
        booking.addProperty("begin", begin);
        booking.addProperty("end", end);
        return booking;
    }

    static JsonObject error(int code, String title, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("title", title);
        error.addProperty("message", message);
        return error;
    }
}
