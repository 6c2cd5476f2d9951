/*
 * Each request goes through handle, which records its URI and Authorization header for tests and
 * passes it to route. An IllegalArgumentException becomes a 400 JSON error and any other exception
 * a 500, before the Reply's headers and body are written. route checks the fixed paths first
 * (sync, live data, Google's services, images, tiles) and only then treats the first path part as
 * a solution key under /{key}/api. Content is read from ContentStore's files again on each
 * request, while bookings stay in the one BookingStore for the server's whole life.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadarix.core.MPSharedConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement, on one local HTTP port, for the web services the SDK talks to and which cannot be
 * had here:
 * <ul>
 * <li>the maker's gateway {@code /{key}/api} (its backendUrls point back at this server) and key
 * check {@code /{key}/api/validateapikey};</li>
 * <li>the content sync service {@code /sync/{solutions,appconfig,venues,buildings,categories,
 * appuserroles,locations,graph,routelayer,dataset,derivedgeometry}} (per solution and language,
 * Last-Modified / 304, locations narrowed by user role);</li>
 * <li>the maker's directions {@code /{key}/api/directions/{graphId}} and distance matrix
 * {@code /{key}/api/distancematrix} services, computed over the solution's routing graph;</li>
 * <li>the booking service {@code /{key}/api/booking} (bookable, available, userbookings,
 * locationbookings, book, cancel), in memory;</li>
 * <li>the live-data state service {@code /api/state?topic=} (MQTT + and # wildcards) and
 * {@code /api/activelivedata?datasetId=} (the domain types of the data set's stored updates);</li>
 * <li>Google's Directions and Distance Matrix web services ({@code /maps/api/directions/json},
 * {@code /maps/api/distancematrix/json}), straight legs with haversine distances;</li>
 * <li>map tiles, tile archives and icons ({@code /tiles/...}, {@code /images/...}) as plain
 * generated PNG images.</li>
 * </ul>
 * The content comes from the JSON files in stubs/server/data/{key}/ (see ContentStore). The MQTT
 * broker is not replaced: run mosquitto on 127.0.0.1:1883.
 * <p>
 * Tests: {@code ReplacementServer s = ReplacementServer.start(0).pointSdkHere(); ... s.stop();}
 * Example / by hand: {@code java server.ReplacementServer [port]} (default 8080).
 */
public final class ReplacementServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final ContentStore content;
    private final BookingStore bookings = new BookingStore();
    /** The Authorization header of every booking request, in order ("" when there was none). */
    public final List<String> bookingAuthorizations = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Every request's path and query, in arrival order (for tests). */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The Authorization header of the last request, or null (for tests). */
    public volatile String lastAuthorization;

    private ReplacementServer(HttpServer http, ExecutorService executor, ContentStore content) {
        this.http = http;
        this.executor = executor;
        this.content = content;
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port) serving stubs/server/data. */
    public static ReplacementServer start(int port) throws IOException {
        return start(port, ContentStore.defaultDir());
    }

    public static ReplacementServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        ReplacementServer server = new ReplacementServer(http, executor, new ContentStore(dataDir));
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Points every service host of the SDK (MPSharedConfig) at this server, and MQTT at 127.0.0.1:1883. */
    public ReplacementServer pointSdkHere() {
        String base = baseUrl();
        MPSharedConfig.apiURL = base;
        MPSharedConfig.liveDataApi = base;
        MPSharedConfig.liveDataMqtt = "tcp://127.0.0.1:1883";
        MPSharedConfig.syncURL = base;
        MPSharedConfig.gatewayURL = base;
        MPSharedConfig.directionsURL = base;
        MPSharedConfig.distanceMatrixURL = base;
        MPSharedConfig.bookingURL = base;
        MPSharedConfig.googleApisURL = base;
        return this;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = args.length > 1 ? new File(args[1]) : ContentStore.defaultDir();
        ReplacementServer server = start(port, data);
        System.out.println("Replacement server on " + server.baseUrl() + " serving " + data.getAbsolutePath()
                + ", solutions " + Arrays.toString(server.content.solutionKeys()));
    }

    // ---- request handling

    /** An answer: status, content type, body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return json(status, o);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        Reply reply;
        try {
            reply = route(exchange);
        } catch (IllegalArgumentException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        boolean empty = reply.body == null || reply.body.length == 0 || reply.status == 304 || reply.status == 204
                || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = host != null ? "http://" + host : baseUrl();
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) {
                parts.add(URLDecoder.decode(p, "UTF-8"));
            }
        }
        if (parts.size() == 2 && parts.get(0).equals("sync")) {
            return sync(parts.get(1), query, exchange, base);
        }
        if (path.equals("/api/state")) {
            return liveState(query);
        }
        if (path.equals("/api/activelivedata")) {
            return activeLiveData(query.get("datasetId"));
        }
        if (path.equals("/maps/api/directions/json")) {
            return googleDirections(query);
        }
        if (path.equals("/maps/api/distancematrix/json")) {
            return googleMatrix(query);
        }
        if (!parts.isEmpty() && parts.get(0).equals("images")) {
            return png(24, 24, 0xFF000000 | parts.get(parts.size() - 1).hashCode() & 0x7F7F7F | 0x404040, 0xFF202020);
        }
        if (!parts.isEmpty() && parts.get(0).equals("tiles")) {
            return path.endsWith(".zip") ? tileArchive(parts.size() > 1 ? parts.get(1) : "", base) : png(256, 256, 0xFFEEEEEE, 0xFFCCCCCC);
        }
        if (parts.size() >= 2 && parts.get(1).equals("api")) {
            String key = parts.get(0);
            if (!content.hasSolution(key)) {
                return error(401, "Unknown API key: " + key);
            }
            String service = parts.size() > 2 ? parts.get(2) : "";
            switch (service) {
                case "":
                    return gateway(base);
                case "validateapikey":
                    return json(200, new JsonObject());
                case "directions":
                    return directions(key, parts.size() > 3 ? parts.get(3) : query.get("graphId"), query, base);
                case "distancematrix":
                    return distanceMatrix(key, query, base);
                case "booking":
                    return booking(key, parts.size() > 3 ? parts.get(3) : "", exchange, query);
                default:
                    break;
            }
        }
        return error(404, "Nothing at " + path);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(name, value);
        }
        return map;
    }

    private static List<String> list(String value, String separators) {
        List<String> out = new ArrayList<>();
        if (value != null) {
            for (String s : value.split(separators)) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    // ---- gateway and sync

    private Reply gateway(String base) {
        JsonObject o = new JsonObject();
        JsonArray backends = new JsonArray();
        backends.add(base);
        o.add("backendUrls", backends);
        o.addProperty("authIssuer", base + "/auth");
        o.add("authClients", new JsonArray());
        o.addProperty("authRequired", false);
        o.addProperty("sessionToken", UUID.randomUUID().toString());
        return json(200, o);
    }

    private static final String RFC_1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";

    private static Date parseHttpDate(String text) {
        for (String pattern : new String[]{RFC_1123, "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss.SSS z"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return format.parse(text.trim());
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    private Reply sync(String resource, Map<String, String> query, HttpExchange exchange, String base) throws IOException {
        if (!Arrays.asList(ContentStore.RESOURCES).contains(resource)) {
            return error(404, "Unknown sync resource " + resource);
        }
        String key = query.get("solutionId");
        if (!content.hasSolution(key)) {
            return error(404, "Unknown solution " + key);
        }
        File file = content.file(key, resource);
        if (!file.isFile()) {
            return error(404, "No " + resource + " for " + key);
        }
        long modified = file.lastModified() / 1000 * 1000;
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        Date sinceDate = since == null ? null : parseHttpDate(since);
        SimpleDateFormat format = new SimpleDateFormat(RFC_1123, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (sinceDate != null && sinceDate.getTime() >= modified) {
            Reply notModified = new Reply(304, null, null);
            notModified.headers.put("Last-Modified", format.format(new Date(modified)));
            return notModified;
        }
        String lang = content.language(key, query.get("lr"));
        JsonElement body = content.get(key, resource, lang, base);
        if (resource.equals("locations")) {
            body = narrowByRoles(body.getAsJsonArray(), new HashSet<>(list(query.get("appUserRoleIds"), ",")));
        } else if (resource.equals("derivedgeometry") && query.containsKey("geometryTypes")) {
            Set<String> types = new HashSet<>(list(query.get("geometryTypes"), "[|,]"));
            JsonArray kept = new JsonArray();
            for (JsonElement g : body.getAsJsonArray()) {
                if (types.contains(g.getAsJsonObject().get("type").getAsString())) {
                    kept.add(g);
                }
            }
            body = kept;
        }
        Reply reply = json(200, body);
        reply.headers.put("Last-Modified", format.format(new Date(modified)));
        return reply;
    }

    /** Drops the locations whose "restrictions" (user role keys) share no role with the roles asked for. */
    private static JsonArray narrowByRoles(JsonArray locations, Set<String> roles) {
        JsonArray kept = new JsonArray();
        for (JsonElement location : locations) {
            JsonElement restrictions = location.getAsJsonObject().get("restrictions");
            boolean allowed = restrictions == null || restrictions.getAsJsonArray().size() == 0;
            if (!allowed) {
                for (JsonElement role : restrictions.getAsJsonArray()) {
                    allowed |= roles.contains(role.getAsString());
                }
            }
            if (allowed) {
                kept.add(location);
            }
        }
        return kept;
    }

    // ---- the maker's directions and distance matrix

    private Reply directions(String key, String graphId, Map<String, String> query, String base) throws IOException {
        if (!query.containsKey("origin") || !query.containsKey("destination")) {
            return error(400, "origin and destination are required");
        }
        String lang = content.language(key, query.get("language"));
        RouteService.Graph graph = RouteService.findGraph(content.raw(key, "graph"), graphId);
        if (graph == null) {
            return error(404, "Unknown graph " + graphId);
        }
        List<String> avoid = list(query.get("avoid"), ",");
        List<RouteService.Hop> hops = RouteService.indoorHops(graph, RouteService.point(query.get("origin")),
                RouteService.point(query.get("destination")), highways(avoid), new HashSet<>(list(query.get("appUserRoleIds"), ",")));
        return json(200, RouteService.indoorResult(hops, content.floorNames(key, lang, base), query.get("mode"), avoid));
    }

    /** Avoid names as the SDK sends them -> the graph's way types. */
    private static Set<String> highways(List<String> avoid) {
        Set<String> out = new HashSet<>();
        for (String a : avoid) {
            String s = a.toLowerCase(Locale.ROOT);
            out.add(s);
            if (s.startsWith("stair") || s.equals("steps")) {
                out.add("steps");
            } else if (s.startsWith("elevator") || s.startsWith("lift")) {
                out.add("elevator");
            } else if (s.startsWith("escalator")) {
                out.add("escalator");
            } else if (s.startsWith("ramp")) {
                out.add("ramp");
            }
        }
        return out;
    }

    private Reply distanceMatrix(String key, Map<String, String> query, String base) throws IOException {
        List<String> origins = list(query.get("origins"), "\\|");
        List<String> destinations = list(query.get("destinations"), "\\|");
        if (origins.isEmpty() || destinations.isEmpty()) {
            return error(400, "origins and destinations are required");
        }
        RouteService.Graph graph = RouteService.findGraph(content.raw(key, "graph"), query.get("graphId"));
        Set<String> avoid = highways(list(query.get("avoid"), ","));
        Set<String> roles = new HashSet<>(list(query.get("appUserRoleIds"), ","));
        JsonArray rows = new JsonArray();
        for (String origin : origins) {
            JsonArray elements = new JsonArray();
            for (String destination : destinations) {
                List<RouteService.Hop> hops = RouteService.indoorHops(graph, RouteService.point(origin),
                        RouteService.point(destination), avoid, roles);
                if (hops == null) {
                    elements.add(RouteService.element(0, 0, "ZERO_RESULTS"));
                } else {
                    double[] sum = RouteService.totals(hops);
                    elements.add(RouteService.element(sum[0], sum[1], null));
                }
            }
            rows.add(RouteService.row(elements));
        }
        return json(200, RouteService.matrix(origins, destinations, rows));
    }

    // ---- Google's web services

    private static JsonObject googleStatus(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error_message", message);
        return o;
    }

    private static Reply googleDirections(Map<String, String> query) {
        if (query.get("key") == null || query.get("key").isEmpty()) {
            JsonObject denied = googleStatus("REQUEST_DENIED", "You must use an API key to authenticate each request.");
            denied.add("routes", new JsonArray());
            return json(200, denied);
        }
        double[] from;
        double[] to;
        try {
            // Any origin or destination that RouteService.point cannot read ends in the catch
            // below and is answered with NOT_FOUND, where Google's service would geocode
            // addresses, place names and place IDs.
            from = RouteService.point(query.get("origin"));
            to = RouteService.point(query.get("destination"));
        } catch (RuntimeException e) {
            JsonObject invalid = googleStatus(query.containsKey("origin") && query.containsKey("destination") ? "NOT_FOUND" : "INVALID_REQUEST",
                    "origin and destination must be lat,lng");
            invalid.add("routes", new JsonArray());
            return json(200, invalid);
        }
        return json(200, RouteService.googleDirections(from, to, query.get("mode")));
    }

    private static Reply googleMatrix(Map<String, String> query) {
        if (query.get("key") == null || query.get("key").isEmpty()) {
            JsonObject denied = googleStatus("REQUEST_DENIED", "You must use an API key to authenticate each request.");
            denied.add("rows", new JsonArray());
            denied.add("origin_addresses", new JsonArray());
            denied.add("destination_addresses", new JsonArray());
            return json(200, denied);
        }
        List<String> origins = list(query.get("origins"), "\\|");
        List<String> destinations = list(query.get("destinations"), "\\|");
        String mode = query.getOrDefault("mode", "driving").toUpperCase(Locale.ROOT);
        JsonArray rows = new JsonArray();
        for (String origin : origins) {
            JsonArray elements = new JsonArray();
            for (String destination : destinations) {
                try {
                    double[] a = RouteService.point(origin);
                    double[] b = RouteService.point(destination);
                    // The distance is the great-circle distance between the two points, and the
                    // duration is that distance divided by RouteService.speed(mode). Google's
                    // service measures along the road or path network and gives real travel times
                    // instead.
                    double metres = RouteService.haversine(a[0], a[1], b[0], b[1]);
                    elements.add(RouteService.element(metres, metres / RouteService.speed(mode), null));
                } catch (RuntimeException e) {
                    // A point that is not a readable lat,lng pair gets a NOT_FOUND element here,
                    // where Google's service would first try to geocode it.
                    elements.add(RouteService.element(0, 0, "NOT_FOUND"));
                }
            }
            rows.add(RouteService.row(elements));
        }
        return json(200, RouteService.matrix(origins, destinations, rows));
    }

    // ---- booking

    private Reply booking(String key, String action, HttpExchange exchange, Map<String, String> query) throws IOException {
        String method = exchange.getRequestMethod();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        bookingAuthorizations.add(authorization == null ? "" : authorization);
        JsonArray locations = content.get(key, "locations", content.language(key, null), "").getAsJsonArray();
        Long from = query.containsKey("fromUtc") ? BookingStore.parseTime(query.get("fromUtc")) : null;
        Long to = query.containsKey("toUtc") ? BookingStore.parseTime(query.get("toUtc")) : null;
        switch (action) {
            case "bookable":
            case "available": {
                if (action.equals("available") && (from == null || to == null)) {
                    return error(400, "fromUtc and toUtc are required");
                }
                JsonArray ids = new JsonArray();
                for (JsonElement element : locations) {
                    JsonObject location = element.getAsJsonObject();
                    JsonObject p = location.getAsJsonObject("properties");
                    String id = location.get("id").getAsString();
                    if (p.has("bookable") && p.get("bookable").getAsBoolean() && matches(p, id, query)
                            && (from == null || to == null || bookings.isFree(key, id, from, to))) {
                        ids.add(id);
                    }
                }
                return json(200, ids);
            }
            case "userbookings":
                if (query.get("userId") == null) {
                    return error(400, "userId is required");
                }
                return json(200, bookings.find(key, from, to, null, query.get("userId")));
            case "locationbookings":
                if (query.get("locationId") == null) {
                    return error(400, "locationId is required");
                }
                return json(200, bookings.find(key, from, to, query.get("locationId"), null));
            case "":
                break;
            default:
                return error(404, "Unknown booking action " + action);
        }
        if (query.containsKey("bookingId") && !method.equals("GET")) {
            BookingStore.Booking cancelled = bookings.cancel(key, query.get("bookingId"));
            return cancelled == null ? error(404, "No booking " + query.get("bookingId")) : json(200, BookingStore.toJson(cancelled));
        }
        if (method.equals("POST") || method.equals("PUT")) {
            JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
            JsonObject b = body.has("booking") && body.get("booking").isJsonObject() ? body.getAsJsonObject("booking") : body;
            boolean bookable = false;
            for (JsonElement element : locations) {
                JsonObject location = element.getAsJsonObject();
                JsonObject p = location.getAsJsonObject("properties");
                bookable |= b.has("locationId") && location.get("id").getAsString().equals(b.get("locationId").getAsString())
                        && p.has("bookable") && p.get("bookable").getAsBoolean();
            }
            if (!bookable) {
                return error(400, "The location is not bookable");
            }
            try {
                return json(201, BookingStore.toJson(bookings.book(key, body)));
            } catch (IllegalStateException e) {
                return error(409, e.getMessage());
            }
        }
        return error(405, method + " is not supported here");
    }

    /** The optional filters of "available": venue and building by administrative id, floor, room (location id), category, location type. */
    private static boolean matches(JsonObject p, String id, Map<String, String> query) {
        String venue = query.get("venue");
        String building = query.get("building");
        String floor = query.get("floor");
        String room = query.get("room");
        String category = query.get("category");
        String type = query.get("locationType");
        return (venue == null || p.has("venue") && p.get("venue").getAsString().equalsIgnoreCase(venue))
                && (building == null || p.has("building") && p.get("building").getAsString().equalsIgnoreCase(building))
                && (floor == null || p.has("floor") && Double.parseDouble(p.get("floor").getAsString()) == Double.parseDouble(floor))
                && (room == null || id.equals(room))
                && (category == null || p.has("categories") && p.getAsJsonObject("categories").has(category))
                && (type == null || p.has("type") && p.get("type").getAsString().equalsIgnoreCase(type)
                        || p.has("locationType") && p.get("locationType").getAsString().equalsIgnoreCase(type));
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    // ---- live data

    /** True when an MQTT topic filter (+ one level, # the rest) matches a topic. */
    static boolean topicMatches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) {
                return true;
            }
            if (i >= t.length || !f[i].equals("+") && !f[i].equals(t[i])) {
                return false;
            }
        }
        return f.length == t.length;
    }

    private Reply liveState(Map<String, String> query) throws IOException {
        String filter = query.get("topic");
        if (filter != null && filter.contains("%")) {
            // A topic encoded twice (URL-encoded, then put through the URL template) is read as one.
            filter = URLDecoder.decode(filter, "UTF-8");
        }
        if (filter == null || filter.isEmpty() || filter.contains("#") && !filter.endsWith("#")) {
            return error(400, "Invalid topic");
        }
        String since = query.get("onlyModifiedSince");
        JsonArray out = new JsonArray();
        for (String key : content.solutionKeys()) {
            JsonElement updates = content.raw(key, "liveupdates");
            if (updates == null) {
                continue;
            }
            for (JsonElement update : updates.getAsJsonArray()) {
                JsonObject u = update.getAsJsonObject();
                if (topicMatches(filter, u.get("topic").getAsString())
                        && (since == null || u.get("timestamp").getAsString().compareTo(since) > 0)) {
                    out.add(u);
                }
            }
        }
        if (since != null && out.size() == 0) {
            return new Reply(304, null, null);
        }
        return json(200, out);
    }

    private Reply activeLiveData(String datasetId) throws IOException {
        if (datasetId == null || datasetId.isEmpty()) {
            return error(400, "Missing datasetId");
        }
        JsonArray domainTypes = new JsonArray();
        for (String key : content.solutionKeys()) {
            JsonElement updates = content.raw(key, "liveupdates");
            if (updates == null) {
                continue;
            }
            for (JsonElement update : updates.getAsJsonArray()) {
                JsonObject u = update.getAsJsonObject();
                if (u.get("topic").getAsString().startsWith(datasetId + "/") && !domainTypes.contains(u.get("domainType"))) {
                    domainTypes.add(u.get("domainType"));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("domainTypes", domainTypes);
        return json(200, out);
    }

    // ---- images and tiles

    /** A tile archive: placeholder tiles of every map style and floor over the solution's buildings, zoom 17-19. */
    private Reply tileArchive(String key, String base) throws IOException {
        if (!content.hasSolution(key)) {
            return error(404, "Unknown solution " + key);
        }
        String lang = content.language(key, null);
        byte[] tile = png(256, 256, 0xFFEEEEEE, 0xFFCCCCCC).body;
        CRC32 crc = new CRC32();
        crc.update(tile);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JsonElement venue : content.get(key, "venues", lang, base).getAsJsonArray()) {
                JsonArray bbox = venue.getAsJsonObject().getAsJsonObject("geometry").getAsJsonArray("bbox");
                for (JsonElement style : venue.getAsJsonObject().getAsJsonArray("mapStyles")) {
                    for (int floor : content.floorNames(key, lang, base).keySet()) {
                        for (int z = 17; z <= 19; z++) {
                            int x0 = tileX(bbox.get(0).getAsDouble(), z);
                            int x1 = tileX(bbox.get(2).getAsDouble(), z);
                            int y0 = tileY(bbox.get(3).getAsDouble(), z);
                            int y1 = tileY(bbox.get(1).getAsDouble(), z);
                            for (int x = x0; x <= x1; x++) {
                                for (int y = y0; y <= y1; y++) {
                                    ZipEntry entry = new ZipEntry(style.getAsJsonObject().get("folder").getAsString()
                                            + "_l" + floor + "_z" + z + "_x" + x + "_y" + y + ".png");
                                    entry.setMethod(ZipEntry.STORED);
                                    entry.setSize(tile.length);
                                    entry.setCompressedSize(tile.length);
                                    entry.setCrc(crc.getValue());
                                    zip.putNextEntry(entry);
                                    zip.write(tile);
                                    zip.closeEntry();
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private static int tileX(double lng, int z) {
        return (int) Math.floor((lng + 180) / 360 * (1 << z));
    }

    private static int tileY(double lat, int z) {
        double r = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
    }

    /** A plain PNG: one colour with a one-pixel border of another (ARGB). */
    static Reply png(int width, int height, int fill, int border) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int c = x == 0 || y == 0 || x == width - 1 || y == height - 1 ? border : fill;
                raw.write(c >> 16 & 0xFF);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
                raw.write(c >>> 24);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 6, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xFF);
        out.write(v >>> 8 & 0xFF);
        out.write(v & 0xFF);
    }
}
