/*
 * Gson fills a floor's id, name, anchor point and polygon from JSON. The building ids, index and
 * cached location are transient, so they stay unset until package code calls the setters after
 * parsing. setFloorIndex and the building setters must run before buildLocation, since the
 * location is built once and keeps the name, index and building id it saw then.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;

/**
 * One floor of a building. The building stamps it with its own id and the floor's index, which
 * its position carries too.
 */
public class MPFloor implements Comparable<MPFloor> {
    @SerializedName("id")
    private String floorId;
    @SerializedName("name")
    private String name;
    @SerializedName("anchor")
    private MPPoint anchor;
    @SerializedName("geometry")
    private MPPolygonGeometry geometry;

    private transient String buildingId;
    private transient String buildingAdminId;
    private transient int floorIndex;
    private transient MPLocation location;

    MPFloor() {
    }

    void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    void setBuildingAdminID(String buildingAdminId) {
        this.buildingAdminId = buildingAdminId;
    }

    /**
     * The anchor is replaced by a new point whose third value is the index, so getPosition reports
     * this floor. A missing anchor stays null.
     */
    void setFloorIndex(int floorIndex) {
        this.floorIndex = floorIndex;
        if (anchor != null) {
            anchor = new MPPoint(anchor.getLat(), anchor.getLng(), floorIndex);
        }
    }

    public String getFloorId() {
        return floorId;
    }

    public String getDisplayName() {
        return name;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public MPPolygonGeometry getGeometry() {
        return geometry;
    }

    public MPPoint getPosition() {
        return anchor;
    }

    /**
     * The floor shaped like a location; built once, for the venue given the first time.
     */
    final MPLocation buildLocation(String venueId) {
        // Later calls return the cached location and ignore their venueId argument.
        if (location == null) {
            location = new MPLocation.Builder(floorId)
                    .setName(name)
                    .setCategories(Collections.singletonList("floor"))
                    .setVenue(venueId)
                    .setBuilding(buildingAdminId)
                    .setGeometry(geometry)
                    .setLocationType("floor")
                    .setFloorIndex(floorIndex)
                    .build();
        }
        return location;
    }

    /**
     * Floors sort by index, lowest first.
     */
    @Override
    public int compareTo(@NonNull MPFloor other) {
        // Integer.compare keeps the sign right where subtraction could overflow. Indexes -1 and 2
        // give a negative result, so -1 sorts first.
        return Integer.compare(floorIndex, other.floorIndex);
    }
}
