package com.quadarix.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

final class RouteLayer {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @hb.c_2( "id" )
    private String identifier;
    @hb.c_2( "context" )
    private String context;
    @hb.c_2( "administrativeId" )
    private String administrativeId;
    @hb.c_2( "buildingId" )
    private String buildingId;
    @hb.c_2( "venueId" )
    private String venueId;
    /**
     * floorIndex and type are boxed, so they can be null, and unboxing them into an int throws
     * NullPointerException.
     */
    @hb.c_2( "floorIndex" )
    private Integer floorIndex;
    @hb.c_2( "geometry" )
    private MPPolygonGeometry geometry;
    @hb.c_2( "roomIdList" )
    private List<String> roomIds;
    @hb.c_2( "graphId" )
    private String graphId;
    @hb.c_2( "type" )
    private Integer type;
    @hb.c_2( "fields" )
    private HashMap<String, Object> fields;

    public MPPolygonGeometry getGeometry() {
        return geometry;
    }

    /**
     * This returns the stored list itself, so changes made by a caller alter this layer.
     */
    public List<String> getRoomIds() {
        return roomIds;
    }

}
