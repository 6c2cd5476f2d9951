package com.quadarix.core;

import com.google.gson.annotations.SerializedName;
import com.quadarix.core.models.MPLatLng;

/**
 * Base of the GeoJSON geometries a location can have: {@link MPPoint}, {@link MPPolygonGeometry}
 * and {@link MPMultiPolygonGeometry}.
 */
public abstract class MPGeometry {
    @SerializedName("type")
    protected String type;
    /**
     * Geometry kind: 0 = point, 4 = polygon, 5 = multi polygon. Set by the constructors.
     */
    protected transient int flags;

    public String getType() {
        return type;
    }

    public int getIType() {
        return flags;
    }

    /**
     * Resets all cached values
     */
    void clearCache() {
    }

    public abstract boolean isInside(MPLatLng latLng);

    /**
     * A point has no area.
     */
    public float getArea() {
        return 0.0f;
    }
}
