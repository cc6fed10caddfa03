/*
 * Replacement for the search part of the APING API: the stations near a point with their vehicles'
 * availability in a time frame, one station, and one vehicle. Stations come from the data file's
 * "stations"; a vehicle is available when no booking holds it in the time frame.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

public class Aping {

    private static final String STATIONS = "/aping/rentalpoints";
    private static final String VEHICLES = "/aping/rentalobjects/";
    private static final double RADIUS_METERS = 10000;

    static void register(HttpServer server, JsonObject data) {
        // /aping/rentalpoints?lat=&lng=&begin=&end=, /aping/rentalpoints/<id>?begin=&end=
        server.createContext(STATIONS, exchange -> {
            Map<String, String> query = StubServer.query(exchange);
            String path = exchange.getRequestURI().getPath().substring(STATIONS.length());
            long begin = Long.parseLong(query.getOrDefault("begin", "0"));
            long end = Long.parseLong(query.getOrDefault("end", "0"));
            if (end <= begin) {
                StubServer.send(exchange, 400,
                        Hal3Bookings.error(4000, "Invalid time frame", "The end must lie after the begin."));
            } else if (path.isEmpty()) {
                search(exchange, data, query, begin, end);
            } else {
                JsonObject station = station(data, path.substring(1));
                if (station == null) {
                    StubServer.send(exchange, 404, Hal3Bookings.error(4042, "Unknown station", "This station does not exist."));
                } else {
                    StubServer.send(exchange, 200, rentalPoint(station, begin, end));
                }
            }
        });
        // /aping/rentalobjects/<uid>: the vehicle with its availability now
        server.createContext(VEHICLES, exchange -> {
            String uid = exchange.getRequestURI().getPath().substring(VEHICLES.length());
            JsonObject vehicle = Hal3Bookings.vehicle(data, uid);
            if (vehicle == null) {
                StubServer.send(exchange, 404, Hal3Bookings.error(4041, "Unknown vehicle", "This vehicle does not exist."));
            } else {
                long now = System.currentTimeMillis();
                StubServer.send(exchange, 200, rentalObject(vehicle, now, now + 1));
            }
        });
    }

    private static void search(HttpExchange exchange, JsonObject data, Map<String, String> query,
                               long begin, long end) throws IOException {
        double lat = Double.parseDouble(query.get("lat"));
        double lng = Double.parseDouble(query.get("lng"));
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject();
            if (distance(lat, lng, station.get("lat").getAsDouble(), station.get("lng").getAsDouble()) <= RADIUS_METERS) {
                found.add(rentalPoint(station, begin, end));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("rentalPoints", found);
        StubServer.send(exchange, 200, answer);
    }

    private static JsonObject station(JsonObject data, String id) {
        for (JsonElement element : data.getAsJsonArray("stations")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject rentalPoint(JsonObject station, long begin, long end) {
        JsonObject rentalPoint = new JsonObject();
        for (String key : new String[]{"id", "name", "address", "note", "lat", "lng", "area"}) {
            rentalPoint.add(key, station.get(key));
        }
        JsonArray rentalObjects = new JsonArray();
        for (JsonElement vehicle : station.getAsJsonArray("rentalObjects")) {
            rentalObjects.add(rentalObject(vehicle.getAsJsonObject(), begin, end));
        }
        rentalPoint.add("rentalObjects", rentalObjects);
        return rentalPoint;
    }

    private static JsonObject rentalObject(JsonObject vehicle, long begin, long end) {
        JsonObject rentalObject = new JsonObject();
        for (String key : new String[]{"uid", "name", "licensePlate", "lat", "lng"}) {
            rentalObject.add(key, vehicle.get(key));
        }
        String uid = vehicle.get("uid").getAsString();
        rentalObject.addProperty("available", Hal3Bookings.isFree(uid, begin, end, null));
        rentalObject.addProperty("damageReports", vehicle.getAsJsonArray("damageReports").size() > 0);
        return rentalObject;
    }

    /** The distance in meters on a sphere of the earth's mean radius. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
