// A replacement for DigitalOcean's API (v2), which can't be had: a small working server of its own (below).
package doserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of DigitalOcean's API (v2), which can't be had: an HTTP server on 127.0.0.1 that
 * keeps API tokens and each token's droplets in memory and answers from them. Every request must
 * carry "Authorization: Bearer" with a token it knows, else 401. POST /v2/droplets (name, region,
 * tags) makes a droplet with a made-up public address (and a private one); GET /v2/droplets lists
 * the token's own droplets a page at a time ("page", "per_page", 20 by default), with
 * links.pages.next while more follow.
 *
 * Start: {@code DigitalOceanServer [port] [token ...]} (port 0: any free one).
 */
public final class DigitalOceanServer {

    private final HttpServer http;
    /** Droplets by token, in the order made. */
    private final Map<String, List<JsonObject>> droplets = new HashMap<>();
    private int nextId = 1;

    private DigitalOceanServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one). */
    public static DigitalOceanServer start(int port) throws IOException {
        DigitalOceanServer server = new DigitalOceanServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        DigitalOceanServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            server.addToken(args[i]);
        }
        System.out.println("DigitalOcean API at " + server.url());
    }

    /** The address to give the app's "do_api_endpoint" setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Makes the token known: requests that carry it are answered. */
    public synchronized void addToken(String token) {
        droplets.putIfAbsent(token, new ArrayList<>());
    }

    /** Makes a droplet of the token (as POST /v2/droplets does) and gives it. */
    public synchronized JsonObject createDroplet(String token, String name, String region, List<String> tags) {
        int id = nextId++;
        JsonObject droplet = new JsonObject();
        droplet.addProperty("id", id);
        droplet.addProperty("name", name);
        droplet.addProperty("status", "active");
        JsonArray v4 = new JsonArray();
        v4.add(network("10.10." + id / 256 + "." + id % 256, "private"));
        v4.add(network("203.0." + (113 + id / 256) + "." + id % 256, "public"));
        JsonObject networks = new JsonObject();
        networks.add("v4", v4);
        networks.add("v6", new JsonArray());
        droplet.add("networks", networks);
        JsonObject regionObject = new JsonObject();
        regionObject.addProperty("slug", region);
        droplet.add("region", regionObject);
        JsonArray tagArray = new JsonArray();
        tags.forEach(tagArray::add);
        droplet.add("tags", tagArray);
        droplets.get(token).add(droplet);
        return droplet;
    }

    private static JsonObject network(String address, String type) {
        JsonObject network = new JsonObject();
        network.addProperty("ip_address", address);
        network.addProperty("type", type);
        return network;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonObject reply;
        try {
            synchronized (this) {
                String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                String token = auth.startsWith("Bearer ") ? auth.substring(7) : null;
                String method = exchange.getRequestMethod();
                if (!droplets.containsKey(token)) {
                    status = 401;
                    reply = error("unauthorized", "Unable to authenticate you.");
                } else if (!"/v2/droplets".equals(exchange.getRequestURI().getPath())) {
                    status = 404;
                    reply = error("not_found", "The resource you were accessing could not be found.");
                } else if ("POST".equals(method)) {
                    status = 202;
                    reply = new JsonObject();
                    reply.add("droplet", create(token, exchange.getRequestBody().readAllBytes()));
                } else if ("GET".equals(method)) {
                    status = 200;
                    reply = list(token, query(exchange.getRequestURI().getRawQuery()));
                } else {
                    status = 405;
                    reply = error("method_not_allowed", method);
                }
            }
        } catch (RuntimeException e) {
            status = 422;
            reply = error("unprocessable_entity", String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject create(String token, byte[] body) {
        JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!request.has("name") || !request.has("region")) {
            throw new IllegalArgumentException("name and region are required");
        }
        List<String> tags = new ArrayList<>();
        if (request.has("tags")) {
            for (JsonElement tag : request.getAsJsonArray("tags")) {
                tags.add(tag.getAsString());
            }
        }
        return createDroplet(token, request.get("name").getAsString(), request.get("region").getAsString(), tags);
    }

    /** One page of the token's droplets; links.pages.next names the following one while there is more. */
    private JsonObject list(String token, Map<String, String> query) {
        List<JsonObject> all = droplets.get(token);
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int perPage = Math.min(200, Math.max(1, Integer.parseInt(query.getOrDefault("per_page", "20"))));
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            shown.add(all.get(i));
        }
        JsonObject pages = new JsonObject();
        if (page * perPage < all.size()) {
            pages.addProperty("next", url() + "/v2/droplets?page=" + (page + 1) + "&per_page=" + perPage);
        }
        JsonObject links = new JsonObject();
        links.add("pages", pages);
        JsonObject meta = new JsonObject();
        meta.addProperty("total", all.size());
        JsonObject reply = new JsonObject();
        reply.add("droplets", shown);
        reply.add("links", links);
        reply.add("meta", meta);
        return reply;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        return query;
    }

    private static JsonObject error(String id, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("id", id);
        error.addProperty("message", message);
        return error;
    }
}
