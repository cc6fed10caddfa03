/*
 * Replacement for the account part of the HAL3 API (login, customer info, invoices), the page of the web
 * dialog after a login, and an admin context through which a test expires logins.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class Hal3Accounts {

    static void register(HttpServer server, JsonObject data) {
        JsonArray customers = data.getAsJsonObject("accounts").getAsJsonArray("customers");

        server.createContext("/hal3/login", exchange -> {
            JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
            String login = request.get("login").getAsString();
            JsonObject customer = null;
            for (JsonElement element : customers) {
                JsonObject candidate = element.getAsJsonObject();
                if (login.equals(candidate.get("customerNr").getAsString())
                        || login.equalsIgnoreCase(candidate.get("email").getAsString())) {
                    customer = candidate;
                }
            }
            if (customer == null || !customer.get("password").getAsString().equals(request.get("password").getAsString())) {
                StubServer.send(exchange, 403, error(4001, "Login failed",
                        "The customer number, e-mail or password is wrong."));
                return;
            }
            String token = UUID.randomUUID().toString();
            StubServer.sessions.put(token, customer.get("customerNr").getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            for (String key : new String[]{"customerNr", "cardNr", "name"}) {
                answer.add(key, customer.get(key));
            }
            answer.add("customerInfo", customerInfo(data, customer));
            StubServer.send(exchange, 200, answer);
        });

        server.createContext("/hal3/customer", exchange -> {
            JsonObject customer = loggedIn(exchange, customers);
            if (customer != null) {
                StubServer.send(exchange, 200, customerInfo(data, customer));
            }
        });

        // The list starts with the preview of the running month, then the invoices, newest first.
        server.createContext("/hal3/invoices", exchange -> {
            JsonObject customer = loggedIn(exchange, customers);
            if (customer == null) {
                return;
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/invoices/";
            JsonObject preview = new JsonObject();
            preview.addProperty("pdfUrl", base + customer.get("customerNr").getAsString() + "-preview.pdf");
            List<JsonObject> billed = new ArrayList<>();
            for (JsonElement element : customer.getAsJsonArray("invoices")) {
                JsonObject invoice = element.getAsJsonObject().deepCopy();
                invoice.addProperty("pdfUrl", base + invoice.remove("number").getAsString() + ".pdf");
                billed.add(invoice);
            }
            billed.sort(Comparator.comparing((JsonObject invoice) -> invoice.get("printDate").getAsString()).reversed());
            JsonArray invoices = new JsonArray();
            invoices.add(preview);
            billed.forEach(invoices::add);
            JsonObject answer = new JsonObject();
            answer.add("invoices", invoices);
            StubServer.send(exchange, 200, answer);
        });

        server.createContext("/admin/expire", exchange -> {
            String customerNr = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject().get("customerNr").getAsString();
            StubServer.sessions.values().removeIf(customerNr::equals);
            StubServer.send(exchange, 200, new JsonObject());
        });

        server.createContext("/signup/", exchange -> {
            StubServer.send(exchange, 200, "<html><body><p>Our tariffs have changed.</p></body></html>");
        });
    }

    /** The customer of the request's login, or null after answering that the login is no longer valid. */
    private static JsonObject loggedIn(HttpExchange exchange, JsonArray customers) throws IOException {
        String customerNr = StubServer.customer(exchange);
        for (JsonElement element : customers) {
            if (element.getAsJsonObject().get("customerNr").getAsString().equals(customerNr)) {
                return element.getAsJsonObject();
            }
        }
        StubServer.send(exchange, 401, error(401, "Login expired", "Please log in again."));
        return null;
    }

    /** The profile of the customer and their home station among the map's stations. */
    private static JsonObject customerInfo(JsonObject data, JsonObject customer) {
        JsonObject info = new JsonObject();
        info.add("profile", customer.get("profile"));
        for (JsonElement station : data.getAsJsonArray("stations")) {
            if (station.getAsJsonObject().get("id").equals(customer.get("station"))) {
                info.add("station", station);
            }
        }
        return info;
    }

    private static JsonObject error(int code, String title, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("title", title);
        error.addProperty("message", message);
        return error;
    }
}
