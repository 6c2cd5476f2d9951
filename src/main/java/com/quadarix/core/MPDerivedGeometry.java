/*
 * Holds a derived geometry as four package-visible fields, which Gson maps to the JSON keys named
 * in their annotations.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

public class MPDerivedGeometry {
    @SerializedName("type")
    String type;
    @SerializedName("geodataId")
    String geodataId;
    @SerializedName("geodataType")
    String geodataType;
    @SerializedName("geometry")
    MPGeometry geometry;
}
