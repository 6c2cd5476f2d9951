/*
 * Picks the concrete geometry class from the JSON object's "type" value and hands the same object
 * back to Gson's context to deserialize as that class.
 */
package com.quadarix.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

// Responsible for converting MPGeometry JSON into the correct subclass (MPPoint, MPPolygonGeometry or MPMultiPolygonGeometry)

class MPLocationGeometryDeserializer implements JsonDeserializer {

    /**
     * jsonElement must be a JSON object, or getAsJsonObject throws. The type value is matched
     * exactly and case-sensitively, so "point", any other name, or a missing "type" key all yield
     * null rather than an error.
     */
    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonElement typeElement = jsonObject.get("type");
        if (typeElement != null) {
            switch (typeElement.getAsString()) {
                case "Point":
                    return context.deserialize(jsonObject, MPPoint.class);
                case "Polygon":
                    return context.deserialize(jsonObject, MPPolygonGeometry.class);
                case "MultiPolygon":
                    return context.deserialize(jsonObject, MPMultiPolygonGeometry.class);
                default:
                    return null;
            }
        }
        return null;
    }

}
