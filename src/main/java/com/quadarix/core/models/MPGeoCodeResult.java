package com.quadarix.core.models;

import com.quadarix.core.MPLocation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the found locations for each level in the location hierarchy.
 */

public class MPGeoCodeResult {

    /**
     * Stores the locations found on the areas level in the location hierarchy.
     */
    @SerializedName("areas")
    private final List<MPLocation> areas = new ArrayList<>();

    /**
     * Stores the locations found on the rooms level in the location hierarchy.
     */
    @SerializedName("rooms")
    private final List<MPLocation> rooms = new ArrayList<>();

    /**
     * Stores the locations found on the floors level in the location hierarchy.
     */
    @SerializedName("floors")
    private final List<MPLocation> floors = new ArrayList<>();

    /**
     * Stores the locations found on the buildings level in the location hierarchy.
     */
    @SerializedName("buildings")
    private final List<MPLocation> buildings = new ArrayList<>();

    /**
     * Stores the locations found on the venues level in the location hierarchy.
     */
    @SerializedName("venues")
    private final List<MPLocation> venues = new ArrayList<>();

    /**
     * Get the locations returned from the geocode for the areas level.
     * @return the locations returned from the geocode for the areas level.
     */
    public List<MPLocation> getAreas() {
        // The live list is returned, not a copy, so changes made by the caller show up in this
        // result. It starts empty, so a level without hits gives an empty list, not null.
        return areas;
    }

    /**
     * Get the locations returned from the geoCode for the buildings level.
     * @return the locations returned from the geoCode for the buildings level.
     */
    public List<MPLocation> getBuildings() {
        return buildings;
    }

    /**
     * Get the locations returned from the geoCode for the floors level.
     * @return the locations returned from the geoCode for the floors level.
     */
    public List<MPLocation> getFloors() {
        return floors;
    }

    /**
     * Get the locations returned from the geoCode for the rooms level.
     * @return the locations returned from the geoCode for the rooms level.
     */
    public List<MPLocation> getRooms() {
        return rooms;
    }

    /**
     * Get the locations returned from the geoCode for the venues level.
     * @return the locations returned from the geoCode for the venues level.
     */
    public List<MPLocation> getVenues() {
        return venues;
    }
}
