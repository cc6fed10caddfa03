/*
 * Replacement for the car part of the APING API: opening and closing the car of a confirmed booking
 * while it runs, and the damage reports of a vehicle of the map's stations.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

public class ApingCars {

    private static final String PATH = "/aping/cars/";

    static void register(HttpServer server, JsonObject data) {
        // /aping/cars/<uid>/open?booking=<id>, /aping/cars/<uid>/close?booking=<id>, /aping/cars/<uid>/damages
        server.createContext(PATH, exchange -> {
            String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
            JsonObject vehicle = Hal3Bookings.vehicle(data, path[0]);
            if (vehicle == null || path.length != 2) {
                StubServer.send(exchange, 404, Hal3Bookings.error(404, "Unknown vehicle", null));
                return;
            }
            JsonObject answer = new JsonObject();
            if (path[1].equals("damages")) {
                answer.add("damageReports", vehicle.get("damageReports"));
                StubServer.send(exchange, 200, answer);
                return;
            }
            JsonObject booking = Hal3Bookings.find(StubServer.query(exchange).get("booking"));
            long now = System.currentTimeMillis();
            if (booking == null || !booking.get("rentalObjectUid").getAsString().equals(path[0])
                    || !booking.get("status").getAsString().equals("CONFIRMED")
                    || booking.get("begin").getAsLong() > now || booking.get("end").getAsLong() < now) {
                StubServer.send(exchange, 409, Hal3Bookings.error(4093, "Car not accessible", null));
                return;
            }
            answer.addProperty("open", path[1].equals("open"));
            StubServer.send(exchange, 200, answer);
        });
    }
}
