/*
 * Wraps one shared Gson instance behind static parse and toJson methods, backed by a registry of
 * custom type adapters for geometry and route-step types. The static initializer fills the
 * registry and then builds the Gson from it. registerTypeAdapter adds or replaces an entry and
 * rebuilds the whole instance, so an adapter registered later applies to every call made after it.
 */
package com.quadarix.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MPJsonParser {

    /**
     * Replaced as a whole when registerTypeAdapter adds or replaces an adapter. The parse and toJson methods
     * read this field on every call, so they use the latest instance.
     */
    private static Gson gson;

    /**
     * Keyed by type, so registering a second adapter for the same type replaces the first; every
     * entry is passed to GsonBuilder.registerTypeAdapter on each rebuild.
     */
    private static final HashMap<Type, Object> typeAdapters = new HashMap<>();
    static {
        typeAdapters.put(MPGeometry.class, new MPLocationGeometryDeserializer());

        typeAdapters.put(MPPolygonGeometry.class, new MPPolygonGeometry.GeoJSONFeatureAdapter());
        typeAdapters.put(MPMultiPolygonGeometry.class, new MPMultiPolygonGeometry.GeoJSONFeatureAdapter());
        typeAdapters.put(MPPoint.class, new MPPoint.GeoJSONFeatureAdapter());
        typeAdapters.put(MPRouteStep.class, new MPRouteStep.CustomDeserializer());
        // Must come after the puts above, since createGson only sees adapters already in the map.
        gson = createGson();
    }

    private MPJsonParser() { }

    private static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        for (Map.Entry<Type, Object> entry : typeAdapters.entrySet()) {
            gsonBuilder.registerTypeAdapter(entry.getKey(), entry.getValue());
        }
        return gsonBuilder.create();
    }

    /**
     * Register a type adapter to be used when parsing JSON.
     */
    public static void registerTypeAdapter(Type type, Object typeAdapter) {
        typeAdapters.put(type, typeAdapter);
        gson = createGson();
    }

    public static <T> T parse(JsonElement json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T parse(JsonElement json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T parse(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static <T> T parse(InputStream in, Class<T> clazz) {
        // Wraps the stream in an InputStreamReader built without a charset, so bytes are decoded
        // with the platform default charset.
        return gson.fromJson(new InputStreamReader(in), clazz);
    }

    public static <T> T parse(InputStream in, Type typeOfT) {
        return gson.fromJson(new InputStreamReader(in), typeOfT);
    }

    public static <T> String toJson(T src, Class<T> clazz) {
        return gson.toJson(src, clazz);
    }

    public static <T> String toJson(T src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }

    public static <T> String toJson(T src) {
        return gson.toJson(src);
    }
}
