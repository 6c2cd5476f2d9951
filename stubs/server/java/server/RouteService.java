/*
 * Answers directions and distance-matrix requests from the points it is asked about: indoors by a
 * shortest walk over the given routing graph, outdoors by one straight haversine leg timed at a
 * fixed speed per travel mode. Google's Directions and Distance Matrix services instead follow the
 * real road and path network.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Routes and distance matrices computed from the asked points: indoors over the solution's routing
 * graph (the same graph.json the SDK syncs; shortest walk by distance, plus wait times, honouring
 * avoided way types and node access by user role) with straight legs to and from the nearest graph
 * nodes; outdoors (Google stand-in) as one straight leg. Distances are haversine metres, walking at
 * 1 m/s.
 */
final class RouteService {

    static final double WALKING_SPEED = 1.0;

    /** One point of a computed path, with the way type used to reach it. */
    static final class Hop {
        final double lat;
        final double lng;
        final int floor;
        final String highway;
        final double metres;
        final double seconds;

        Hop(double lat, double lng, int floor, String highway, double metres, double seconds) {
            this.lat = lat;
            this.lng = lng;
            this.floor = floor;
            this.highway = highway;
            this.metres = metres;
            this.seconds = seconds;
        }
    }

    /** A routing graph as GraphData reads it: node rows [lat*1e7, lng*1e7, floor, ...mapped columns]. */
    static final class Graph {
        final String id;
        final double[][] nodes;
        final List<int[]> edges = new ArrayList<>();
        final List<Double> edgeMetres = new ArrayList<>();
        final List<String> edgeHighway = new ArrayList<>();
        final List<Integer> edgeWait = new ArrayList<>();
        final List<String>[] access;

        @SuppressWarnings("unchecked")
        Graph(JsonObject json) {
            id = json.get("graphId").getAsString();
            JsonArray nodeData = json.getAsJsonArray("nodeData");
            nodes = new double[nodeData.size()][];
            for (int i = 0; i < nodes.length; i++) {
                JsonArray row = nodeData.get(i).getAsJsonArray();
                nodes[i] = new double[]{row.get(0).getAsLong() * 1e-7, row.get(1).getAsLong() * 1e-7, row.get(2).getAsInt()};
            }
            List<String> keys = new ArrayList<>(json.getAsJsonObject("edgeMapping").keySet());
            JsonArray highways = json.getAsJsonObject("edgeMapping").getAsJsonArray("highway");
            for (JsonElement edge : json.getAsJsonArray("edgeData")) {
                JsonArray ids = edge.getAsJsonArray().get(0).getAsJsonArray();
                JsonArray values = edge.getAsJsonArray().get(1).getAsJsonArray();
                String highway = highways.get(values.get(keys.indexOf("highway")).getAsInt()).getAsString();
                int wait = keys.contains("waittime") ? values.get(keys.indexOf("waittime")).getAsInt() : 0;
                for (int i = 0; i + 1 < ids.size(); i++) {
                    int a = ids.get(i).getAsInt();
                    int b = ids.get(i + 1).getAsInt();
                    edges.add(new int[]{a, b});
                    edgeMetres.add((double) values.get(keys.indexOf("distance")).getAsInt());
                    edgeHighway.add(highway);
                    edgeWait.add(wait);
                }
            }
            access = new List[nodes.length];
            if (json.has("nodeAccess")) {
                for (JsonElement entry : json.getAsJsonArray("nodeAccess")) {
                    List<String> roles = new ArrayList<>();
                    for (JsonElement role : entry.getAsJsonObject().getAsJsonArray("restrictions")) {
                        roles.add(role.getAsString());
                    }
                    access[entry.getAsJsonObject().get("index").getAsInt()] = roles;
                }
            }
        }

        boolean allowed(int node, Set<String> roles) {
            return access[node] == null || !Collections.disjoint(access[node], roles);
        }

        int nearest(double lat, double lng, int floor, Set<String> roles) {
            int best = -1;
            double bestMetres = Double.MAX_VALUE;
            for (int pass = 0; pass < 2 && best < 0; pass++) {
                for (int i = 0; i < nodes.length; i++) {
                    if (pass == 0 && nodes[i][2] != floor || !allowed(i, roles)) {
                        continue;
                    }
                    double d = haversine(lat, lng, nodes[i][0], nodes[i][1]);
                    if (d < bestMetres) {
                        bestMetres = d;
                        best = i;
                    }
                }
            }
            return best;
        }

        /** Shortest path (node ids and the edges taken) from a to b, or null when none. */
        List<int[]> path(int a, int b, Set<String> avoid, Set<String> roles) {
            double[] cost = new double[nodes.length];
            int[] viaEdge = new int[nodes.length];
            Arrays.fill(cost, Double.MAX_VALUE);
            Arrays.fill(viaEdge, -1);
            cost[a] = 0;
            PriorityQueue<double[]> queue = new PriorityQueue<>((x, y) -> Double.compare(x[0], y[0]));
            queue.add(new double[]{0, a});
            while (!queue.isEmpty()) {
                double[] top = queue.poll();
                int n = (int) top[1];
                if (top[0] > cost[n]) {
                    continue;
                }
                if (n == b) {
                    break;
                }
                for (int e = 0; e < edges.size(); e++) {
                    int[] ends = edges.get(e);
                    int other = ends[0] == n ? ends[1] : ends[1] == n ? ends[0] : -1;
                    if (other < 0 || avoid.contains(edgeHighway.get(e)) || !allowed(other, roles)) {
                        continue;
                    }
                    double c = cost[n] + edgeMetres.get(e) / WALKING_SPEED + edgeWait.get(e);
                    if (c < cost[other]) {
                        cost[other] = c;
                        viaEdge[other] = e;
                        queue.add(new double[]{c, other});
                    }
                }
            }
            if (cost[b] == Double.MAX_VALUE) {
                return null;
            }
            List<int[]> steps = new ArrayList<>();
            for (int n = b; n != a; ) {
                int e = viaEdge[n];
                steps.add(0, new int[]{n, e});
                int[] ends = edges.get(e);
                n = ends[0] == n ? ends[1] : ends[0];
            }
            steps.add(0, new int[]{a, -1});
            return steps;
        }
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** "lat,lng[,floor]" -> {lat, lng, floor}; floor 0 when absent. */
    static double[] point(String text) {
        String[] parts = text.trim().split(",");
        if (parts.length < 2) {
            throw new IllegalArgumentException("Not a point: " + text);
        }
        double floor = parts.length > 2 ? Double.parseDouble(parts[2]) : 0;
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), floor};
    }

    static Graph findGraph(JsonElement graphs, String graphId) {
        if (graphs == null) {
            return null;
        }
        for (JsonElement graph : graphs.getAsJsonArray()) {
            if (graph.getAsJsonObject().get("graphId").getAsString().equalsIgnoreCase(graphId)) {
                return new Graph(graph.getAsJsonObject());
            }
        }
        return null;
    }

    /**
     * The hops from one point to another: a straight leg to the nearest node on the start floor, the
     * graph path, a straight leg on from the last node. Without a graph path the points are joined
     * straight if they are on one floor; otherwise null.
     */
    static List<Hop> indoorHops(Graph graph, double[] from, double[] to, Set<String> avoid, Set<String> roles) {
        List<Hop> hops = new ArrayList<>();
        hops.add(new Hop(from[0], from[1], (int) Math.round(from[2]), "footway", 0, 0));
        List<int[]> path = null;
        if (graph != null) {
            int a = graph.nearest(from[0], from[1], (int) Math.round(from[2]), roles);
            int b = graph.nearest(to[0], to[1], (int) Math.round(to[2]), roles);
            path = a < 0 || b < 0 ? null : graph.path(a, b, avoid, roles);
        }
        if (path == null) {
            if (Math.round(from[2]) != Math.round(to[2])) {
                return null;
            }
        } else {
            for (int[] step : path) {
                double[] node = graph.nodes[step[0]];
                String highway = step[1] < 0 ? "footway" : graph.edgeHighway.get(step[1]);
                Hop last = hops.get(hops.size() - 1);
                double metres = step[1] < 0 ? haversine(last.lat, last.lng, node[0], node[1]) : graph.edgeMetres.get(step[1]);
                int wait = step[1] < 0 ? 0 : graph.edgeWait.get(step[1]);
                hops.add(new Hop(node[0], node[1], (int) node[2], highway, metres, metres / WALKING_SPEED + wait));
            }
        }
        Hop last = hops.get(hops.size() - 1);
        double metres = haversine(last.lat, last.lng, to[0], to[1]);
        hops.add(new Hop(to[0], to[1], (int) Math.round(to[2]), "footway", metres, metres / WALKING_SPEED));
        return hops;
    }

    /** Total metres and seconds of a hop list: {metres, seconds}. */
    static double[] totals(List<Hop> hops) {
        double[] sum = new double[2];
        for (Hop hop : hops.subList(1, hops.size())) {
            sum[0] += hop.metres;
            sum[1] += hop.seconds;
        }
        return sum;
    }

    static double bearing(Hop a, Hop b) {
        double p1 = Math.toRadians(a.lat);
        double p2 = Math.toRadians(b.lat);
        double dl = Math.toRadians(b.lng - a.lng);
        return Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
    }

    /** The turn from the way in (a->b) to the way out (b->c), in the maneuver names the SDK knows. */
    static String maneuver(Hop a, Hop b, Hop c) {
        if (a == null || a.floor != c.floor || b.metres < 0.5 || c.metres < 0.5) {
            return "straight";
        }
        double turn = ((bearing(b, c) - bearing(a, b)) % 360 + 540) % 360 - 180;
        if (Math.abs(turn) < 30) {
            return "straight";
        }
        if (Math.abs(turn) > 150) {
            return turn > 0 ? "uturn-right" : "uturn-left";
        }
        return turn > 0 ? "turn-right" : "turn-left";
    }

    // ---- JSON in the shapes MPRouteResult / MPDistanceMatrixResponse and Google's services use

    static JsonObject property(double value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", Math.round(value));
        o.addProperty("text", text);
        return o;
    }

    static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000);
    }

    static String durationText(double seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60));
        return minutes + (minutes == 1 ? " min" : " mins");
    }

    static JsonObject coordinate(Hop hop, Map<Integer, String> floorNames) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", hop.lat);
        o.addProperty("lng", hop.lng);
        if (floorNames != null) {
            o.addProperty("zLevel", hop.floor);
            o.addProperty("floor_name", floorNames.getOrDefault(hop.floor, String.valueOf(hop.floor)));
        }
        return o;
    }

    static JsonObject bounds(List<Hop> hops) {
        double[] box = {90, 180, -90, -180};
        for (Hop h : hops) {
            box[0] = Math.min(box[0], h.lat);
            box[1] = Math.min(box[1], h.lng);
            box[2] = Math.max(box[2], h.lat);
            box[3] = Math.max(box[3], h.lng);
        }
        JsonObject o = new JsonObject();
        JsonObject sw = new JsonObject();
        sw.addProperty("lat", box[0]);
        sw.addProperty("lng", box[1]);
        JsonObject ne = new JsonObject();
        ne.addProperty("lat", box[2]);
        ne.addProperty("lng", box[3]);
        o.add("northeast", ne);
        o.add("southwest", sw);
        return o;
    }

    /**
     * An indoor route as the SDK's directions service answers: one leg per floor (a leg starts with
     * the stairs or elevator step that reaches its floor), one step per run of one way type.
     */
    static JsonObject indoorResult(List<Hop> hops, Map<Integer, String> floorNames, String mode, List<String> avoid) {
        JsonObject result = new JsonObject();
        if (hops == null) {
            result.addProperty("status", "ZERO_RESULTS");
            result.add("routes", new JsonArray());
            result.addProperty("error_message", "No route between the points");
            return result;
        }
        String travelMode = mode == null ? "WALKING" : mode.toUpperCase(Locale.ROOT);
        JsonArray legs = new JsonArray();
        List<List<Hop>> legHops = new ArrayList<>();
        List<Hop> current = new ArrayList<>();
        current.add(hops.get(0));
        for (int i = 1; i < hops.size(); i++) {
            Hop hop = hops.get(i);
            if (hop.floor != hops.get(i - 1).floor && i + 1 < hops.size() && current.size() > 1) {
                legHops.add(current);
                current = new ArrayList<>();
                current.add(hops.get(i - 1));
            }
            current.add(hop);
        }
        legHops.add(current);
        for (List<Hop> legPoints : legHops) {
            JsonArray steps = new JsonArray();
            double legMetres = 0;
            double legSeconds = 0;
            int start = 0;
            for (int i = 1; i <= legPoints.size(); i++) {
                boolean endOfRun = i == legPoints.size() || i > start + 1
                        && !legPoints.get(i).highway.equals(legPoints.get(i - 1).highway);
                if (!endOfRun) {
                    continue;
                }
                List<Hop> run = legPoints.subList(start, i);
                if (run.size() > 1) {
                    double[] sum = totals(run);
                    double metres = sum[0];
                    double seconds = sum[1];
                    JsonArray geometry = new JsonArray();
                    for (Hop hop : run) {
                        geometry.add(coordinate(hop, floorNames));
                    }
                    JsonObject step = new JsonObject();
                    step.add("distance", property(metres, distanceText(metres)));
                    step.add("duration", property(seconds, durationText(seconds)));
                    step.add("start_location", coordinate(run.get(0), floorNames));
                    step.add("end_location", coordinate(run.get(run.size() - 1), floorNames));
                    step.add("geometry", geometry);
                    step.addProperty("highway", run.get(run.size() - 1).highway);
                    step.addProperty("abutters", "InsideBuilding");
                    step.addProperty("maneuver", maneuver(start > 0 ? legPoints.get(start - 1) : null, run.get(0), run.get(1)));
                    step.addProperty("travel_mode", travelMode);
                    JsonArray modes = new JsonArray();
                    modes.add(travelMode);
                    step.add("available_travel_modes", modes);
                    steps.add(step);
                    legMetres += metres;
                    legSeconds += seconds;
                }
                start = i - 1;
            }
            Hop first = legPoints.get(0);
            Hop last = legPoints.get(legPoints.size() - 1);
            JsonObject leg = new JsonObject();
            leg.add("distance", property(legMetres, distanceText(legMetres)));
            leg.add("duration", property(legSeconds, durationText(legSeconds)));
            leg.add("start_location", coordinate(first, floorNames));
            leg.add("end_location", coordinate(last, floorNames));
            leg.addProperty("start_address", floorNames.getOrDefault(first.floor, ""));
            leg.addProperty("end_address", floorNames.getOrDefault(last.floor, ""));
            leg.add("steps", steps);
            legs.add(leg);
        }
        result.addProperty("status", "OK");
        result.add("geocoded_waypoints", new JsonArray());
        result.add("routes", single(route(legs, hops, avoid)));
        return result;
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static JsonObject route(JsonArray legs, List<Hop> hops, List<String> restrictions) {
        JsonObject route = new JsonObject();
        route.addProperty("summary", "");
        route.addProperty("copyrights", "Replacement server sample data");
        route.add("legs", legs);
        route.add("warnings", new JsonArray());
        JsonArray r = new JsonArray();
        for (String s : restrictions) {
            r.add(s);
        }
        route.add("restrictions", r);
        route.add("bounds", bounds(hops));
        return route;
    }

    /** Google's directions answer for a straight leg between two points. */
    static JsonObject googleDirections(double[] from, double[] to, String mode) {
        String travelMode = mode == null ? "DRIVING" : mode.toUpperCase(Locale.ROOT);
        double metres = haversine(from[0], from[1], to[0], to[1]);
        double seconds = metres / speed(travelMode);
        Hop a = new Hop(from[0], from[1], 0, "", 0, 0);
        Hop b = new Hop(to[0], to[1], 0, "", metres, seconds);
        List<Hop> hops = Arrays.asList(a, b);
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encodePolyline(hops));
        JsonObject step = new JsonObject();
        step.add("distance", property(metres, distanceText(metres)));
        step.add("duration", property(seconds, durationText(seconds)));
        step.add("start_location", coordinate(a, null));
        step.add("end_location", coordinate(b, null));
        // The only instruction is a fixed "Head to" line with the destination as six-decimal
        // coordinates. Google gives turn-by-turn text that names streets.
        step.addProperty("html_instructions", "Head to <b>" + formatPoint(to) + "</b>");
        step.add("polyline", polyline);
        step.addProperty("travel_mode", travelMode);
        JsonObject leg = new JsonObject();
        leg.add("distance", step.get("distance"));
        leg.add("duration", step.get("duration"));
        leg.addProperty("start_address", formatPoint(from));
        leg.addProperty("end_address", formatPoint(to));
        leg.add("start_location", coordinate(a, null));
        leg.add("end_location", coordinate(b, null));
        leg.add("steps", single(step));
        leg.add("via_waypoint", new JsonArray());
        JsonObject route = route(single(leg), hops, Collections.emptyList());
        route.remove("restrictions");
        route.add("overview_polyline", polyline);
        route.add("waypoint_order", new JsonArray());
        // Both waypoint entries share one object that carries only geocoder_status "OK". Google's
        // geocoded waypoints also carry a place_id and result types for each point.
        JsonObject waypoint = new JsonObject();
        waypoint.addProperty("geocoder_status", "OK");
        JsonArray waypoints = new JsonArray();
        waypoints.add(waypoint);
        waypoints.add(waypoint);
        JsonObject result = new JsonObject();
        result.add("geocoded_waypoints", waypoints);
        result.add("routes", single(route));
        result.addProperty("status", "OK");
        return result;
    }

    /**
     * Durations come from these fixed speeds in metres per second, for example 13.9 m/s when
     * driving, so 1390 m takes 100 s. Google derives durations from road data and traffic, and
     * TRANSIT answers there carry timetable details. Any mode not listed, including "WALKING",
     * falls back to 1 m/s.
     */
    static double speed(String travelMode) {
        switch (travelMode) {
            case "DRIVING":
                return 13.9;
            case "BICYCLING":
                return 4.2;
            case "TRANSIT":
                return 8.0;
            default:
                return WALKING_SPEED;
        }
    }

    static String formatPoint(double[] p) {
        return String.format(Locale.ROOT, "%.6f,%.6f", p[0], p[1]);
    }

    /** A distance-matrix element: OK with distance (m) and duration (s), or the given status. */
    static JsonObject element(double metres, double seconds, String status) {
        JsonObject element = new JsonObject();
        if (status == null) {
            element.add("distance", property(metres, distanceText(metres)));
            element.add("duration", property(seconds, durationText(seconds)));
            element.addProperty("status", "OK");
        } else {
            element.addProperty("status", status);
        }
        return element;
    }

    /**
     * The address lists repeat the origin and destination strings exactly as passed in. Google's
     * Distance Matrix returns geocoded, formatted addresses for them.
     */
    static JsonObject matrix(List<String> origins, List<String> destinations, JsonArray rows) {
        JsonObject result = new JsonObject();
        JsonArray o = new JsonArray();
        origins.forEach(o::add);
        JsonArray d = new JsonArray();
        destinations.forEach(d::add);
        result.add("destination_addresses", d);
        result.add("origin_addresses", o);
        result.add("rows", rows);
        result.addProperty("status", "OK");
        return result;
    }

    static JsonObject row(JsonArray elements) {
        JsonObject row = new JsonObject();
        row.add("elements", elements);
        return row;
    }

    /** Google's encoded polyline (5 decimals) of the hops. */
    static String encodePolyline(List<Hop> hops) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (Hop hop : hops) {
            long lat = Math.round(hop.lat * 1e5);
            long lng = Math.round(hop.lng * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
