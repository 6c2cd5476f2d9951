package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the overall visual enhancement of the 3D Maps mode.
 * @hidden
 */
public class MPSettings3D {

    /**
     * Gson writes these fields directly, bypassing the setters' range checks.
     */
    @SerializedName("extrusionOpacity")
    private Float extrusionOpacity;
    @SerializedName("wallOpacity")
    private Float wallOpacity;

    MPSettings3D() { }

    /**
     * Null means unset and maps to full opacity, 1.
     */
    Float extrusionOpacityOrDefault() {
        return extrusionOpacity == null ? 1f : extrusionOpacity;
    }

    Float wallOpacityOrDefault() {
        return wallOpacity == null ? 1f : wallOpacity;
    }

    public Float getExtrusionOpacity() {
        return extrusionOpacity;
    }
    public Float getWallOpacity() {
        return wallOpacity;
    }

    /**
     * Set the opacity of the 3D maps floor extrusions
     *
     * @param extrusionOpacity Desired value for opacity. Must be null or a float in interval (0f, 1f), both exclusive.
     */
    public void setExtrusionOpacity(Float extrusionOpacity) {
        // Both 0 and 1 are rejected, so full opacity is reachable only by passing null, which the
        // OrDefault getters read as 1.
        if (extrusionOpacity != null && (extrusionOpacity >= 1f || extrusionOpacity <= 0f)) {
            throw new IllegalArgumentException();
        }

        this.extrusionOpacity = extrusionOpacity;
    }

    /**
     * Set the opacity of the 3D maps walls
     *
     * @param wallOpacity Desired value for opacity. Must be null or a float in interval (0f, 1f), both exclusive.
     */
    public void setWallOpacity(Float wallOpacity) {
        if (wallOpacity != null && (wallOpacity >= 1f || wallOpacity <= 0f)) {
            throw new IllegalArgumentException();
        }
        this.wallOpacity = wallOpacity;
    }
}
