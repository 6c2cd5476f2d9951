/*
 * Holds one route layer record as Gson reads it from JSON, each field filled from the key named in
 * its SerializedName annotation; only the polygon geometry and the room id list are read back out,
 * returned as stored, or null when the JSON lacks that key.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

final class RouteLayer {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @SerializedName( "id" )
    private String identifier;
    @SerializedName( "context" )
    private String context;
    @SerializedName( "administrativeId" )
    private String administrativeId;
    @SerializedName( "buildingId" )
    private String buildingId;
    @SerializedName( "venueId" )
    private String venueId;
    /**
     * Boxed Integer, so a missing floorIndex stays null instead of defaulting to zero.
     */
    @SerializedName( "floorIndex" )
    private Integer floorIndex;
    @SerializedName( "geometry" )
    private MPPolygonGeometry geometry;
    @SerializedName( "roomIdList" )
    private List<String> roomIds;
    @SerializedName( "graphId" )
    private String graphId;
    @SerializedName( "type" )
    private Integer type;
    @SerializedName( "fields" )
    private HashMap<String, Object> fields;

    public MPPolygonGeometry getGeometry() {
        return geometry;
    }

    public List<String> getRoomIds() {
        return roomIds;
    }

}
