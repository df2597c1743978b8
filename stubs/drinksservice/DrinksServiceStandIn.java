/*
 * Stand-in for the drinks service behind Api (https://www.drinks-service.example/json-api/),
 * which can't be had here: a small HTTP server on this machine's loopback. It answers what Api
 * asks, from the project's own catalogue files, drinks.json in res/raw-<language> (English in
 * res/raw) for the language asked for:
 *   GET  categories?lang=L                              {"categories": [...], "result": 0}
 *   GET  drinks?lang=L[&search=S][&category=C]          {"drinks": [...], "result": 0}
 *   GET  mixed-drink?lang=L                             {"drinks": [...], "result": 0}
 *   POST drink-add, body lang=L&category=C&name=N&alcohol=A&size=V
 * A posted drink is served afterwards among that language's drinks, while the server runs.
 * Run it with: java -cp target/classes:<gson jar> drinksservice.DrinksServiceStandIn [res dir] [port]
 * and point the app at the address it prints through the system property drinks.service.url.
 */
package drinksservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DrinksServiceStandIn {

    private final File resDir;
    private final HttpServer server;
    private final Map<String, JsonObject> catalogues = new HashMap<>();

    /** Serves the catalogues under resDir on the loopback port given, or a free one for 0. */
    public DrinksServiceStandIn(File resDir, int port) throws IOException {
        this.resDir = resDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json-api/", this::handle);
        server.start();
    }

    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JsonObject catalogue(String lang) throws IOException {
        JsonObject catalogue = catalogues.get(lang);
        if (catalogue == null) {
            File file = new File(resDir, "raw-" + lang + "/drinks.json");
            if (lang.equals("en") || !file.exists()) {
                file = new File(resDir, "raw/drinks.json");
            }
            catalogue = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            catalogues.put(lang, catalogue);
        }
        return catalogue;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            if (exchange.getRequestMethod().equals("POST") && endpoint.equals("drink-add")) {
                Map<String, String> params = parse(readBody(exchange.getRequestBody()));
                addDrink(params);
                respond(exchange, 200, new JsonObject());
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            JsonObject catalogue = catalogue(params.getOrDefault("lang", "en"));
            JsonObject answer = new JsonObject();
            switch (endpoint) {
                case "categories":
                    answer.add("categories", catalogue.get("_categories"));
                    break;
                case "drinks":
                    answer.add("drinks", filter(catalogue.getAsJsonArray("_drinksDto"),
                            params.get("search"), params.get("category")));
                    break;
                case "mixed-drink":
                    answer.add("drinks", catalogue.get("_mixedDrinksDto"));
                    break;
                default:
                    respond(exchange, 404, null);
                    return;
            }
            respond(exchange, 200, answer);
        } catch (RuntimeException e) {
            respond(exchange, 400, null);
        }
    }

    /** Drinks whose name holds the search text, in any case, and of the category where given. */
    private static JsonArray filter(JsonArray drinks, String search, String category) {
        JsonArray found = new JsonArray();
        for (JsonElement element : drinks) {
            JsonObject drink = element.getAsJsonObject();
            boolean nameMatches = search == null || drink.get("name").getAsString()
                    .toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT));
            boolean categoryMatches = category == null
                    || drink.get("category").getAsInt() == Integer.parseInt(category);
            if (nameMatches && categoryMatches) {
                found.add(drink);
            }
        }
        return found;
    }

    private synchronized void addDrink(Map<String, String> params) throws IOException {
        JsonArray drinks = catalogue(params.get("lang")).getAsJsonArray("_drinksDto");
        int ident = 0;
        for (JsonElement drink : drinks) {
            ident = Math.max(ident, drink.getAsJsonObject().get("ident").getAsInt());
        }
        JsonObject drink = new JsonObject();
        drink.addProperty("ident", ident + 1);
        drink.addProperty("category", Integer.parseInt(params.get("category")));
        drink.addProperty("name", params.get("name"));
        drink.addProperty("alcohol", Double.parseDouble(params.get("alcohol")));
        drink.addProperty("size", Double.parseDouble(params.get("size")));
        drinks.add(drink);
    }

    /** The query and the post body are URL-encoded. Empty values count as absent. */
    private static Map<String, String> parse(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null) {
            return params;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && equals < pair.length() - 1) {
                String value = pair.substring(equals + 1);
                params.put(pair.substring(0, equals), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String readBody(InputStream body) throws IOException {
        return new String(body.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = new byte[0];
        if (answer != null) {
            answer.addProperty("result", 0);
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        File resDir = new File(args.length > 0 ? args[0] : "src/main/res");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        DrinksServiceStandIn service = new DrinksServiceStandIn(resDir, port);
        System.out.println("Drinks service stand-in on " + service.getUrl());
    }
}
