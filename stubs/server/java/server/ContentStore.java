package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The sample content the replacement server serves: one folder per solution key under the data
 * folder (stubs/server/data/{key}/), one JSON file per sync resource. Texts that differ by language
 * are written as {"i18n": {"en": "...", "da": "..."}} and resolved to the language asked for; the
 * string "{base}" in any text becomes the server's own address; polygons get their "bbox".
 */
final class ContentStore {

    static final String[] RESOURCES = {"solutions", "appconfig", "venues", "buildings", "categories",
            "appuserroles", "locations", "graph", "routelayer", "dataset", "derivedgeometry"};

    private final File root;

    ContentStore(File root) {
        this.root = root;
    }

    /** The data folder given by -Dreplacement.data, else stubs/server/data from the working folder up. */
    static File defaultDir() {
        String configured = System.getProperty("replacement.data");
        if (configured != null) {
            return new File(configured);
        }
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/server/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/server/data");
    }

    boolean hasSolution(String key) {
        return key != null && key.matches("[0-9a-zA-Z]+") && file(key, "solutions").isFile();
    }

    /** Every solution key the data folder holds. */
    String[] solutionKeys() {
        String[] names = root.list((dir, name) -> new File(dir, name + "/solution.json").isFile());
        return names == null ? new String[0] : names;
    }

    /** The file behind a sync resource, e.g. "venues" -> {key}/venues.json, "solutions" -> solution.json. */
    File file(String key, String resource) {
        String name = "solutions".equals(resource) ? "solution" : resource;
        return new File(root, key.toLowerCase(Locale.ROOT) + "/" + name + ".json");
    }

    JsonElement raw(String key, String resource) throws IOException {
        File f = file(key, resource);
        if (!f.isFile()) {
            return null;
        }
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** The language to serve: the one asked for if the solution has it, else the solution's default. */
    String language(String key, String asked) throws IOException {
        JsonObject solution = raw(key, "solutions").getAsJsonObject();
        String fallback = solution.has("defaultLanguage") ? solution.get("defaultLanguage").getAsString() : "en";
        if (asked != null && solution.has("availableLanguages")) {
            for (JsonElement lang : solution.getAsJsonArray("availableLanguages")) {
                if (lang.getAsString().equalsIgnoreCase(asked)) {
                    return lang.getAsString();
                }
            }
        }
        return fallback;
    }

    /** A resource with its texts in one language and "{base}" filled in. */
    JsonElement get(String key, String resource, String lang, String base) throws IOException {
        JsonElement element = raw(key, resource);
        if (element == null) {
            return null;
        }
        String fallback = language(key, null);
        return resolve(element, lang, fallback, base);
    }

    static JsonElement resolve(JsonElement element, String lang, String fallback, String base) {
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                out.add(resolve(item, lang, fallback, base));
            }
            return out;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.size() == 1 && object.has("i18n")) {
                JsonObject texts = object.getAsJsonObject("i18n");
                JsonElement text = texts.has(lang) ? texts.get(lang) : texts.get(fallback);
                return text == null ? new JsonPrimitive("") : resolve(text, lang, fallback, base);
            }
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                out.add(entry.getKey(), resolve(entry.getValue(), lang, fallback, base));
            }
            addBbox(out);
            return out;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(element.getAsString().replace("{base}", base));
        }
        return element;
    }

    /** Polygons and multipolygons without a bounding box get one: [minLng, minLat, maxLng, maxLat]. */
    private static void addBbox(JsonObject geometry) {
        if (geometry.has("bbox") || !geometry.has("coordinates") || !geometry.has("type")) {
            return;
        }
        String type = geometry.get("type").getAsString();
        if (!type.equals("Polygon") && !type.equals("MultiPolygon")) {
            return;
        }
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        extend(box, geometry.get("coordinates"));
        JsonArray bbox = new JsonArray();
        for (double v : box) {
            bbox.add(v);
        }
        geometry.add("bbox", bbox);
    }

    private static void extend(double[] box, JsonElement coordinates) {
        JsonArray array = coordinates.getAsJsonArray();
        if (array.size() >= 2 && array.get(0).isJsonPrimitive()) {
            double lng = array.get(0).getAsDouble();
            double lat = array.get(1).getAsDouble();
            box[0] = Math.min(box[0], lng);
            box[1] = Math.min(box[1], lat);
            box[2] = Math.max(box[2], lng);
            box[3] = Math.max(box[3], lat);
            return;
        }
        for (JsonElement child : array) {
            extend(box, child);
        }
    }

    /** Floor index -> floor name for every building of the solution, in the language given. */
    Map<Integer, String> floorNames(String key, String lang, String base) throws IOException {
        Map<Integer, String> names = new TreeMap<>();
        JsonElement buildings = get(key, "buildings", lang, base);
        if (buildings != null) {
            for (JsonElement building : buildings.getAsJsonArray()) {
                JsonObject floors = building.getAsJsonObject().getAsJsonObject("floors");
                if (floors == null) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> floor : floors.entrySet()) {
                    JsonElement name = floor.getValue().getAsJsonObject().get("name");
                    names.put(Integer.parseInt(floor.getKey()), name == null ? floor.getKey() : name.getAsString());
                }
            }
        }
        return names;
    }
}
