/*
 * Gson fills the three fields from the snake_case keys geocoder_status, place_id and types. With
 * no setters, the getters return what was parsed, or null for an absent key.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * How a route query's origin or destination was geocoded.
 */
public class MPGeocodedWaypoints {
    @SerializedName("geocoder_status")
    private String geocoderStatus;
    @SerializedName("place_id")
    private String placeId;
    @SerializedName("types")
    private List<String> types;

    public String getGeocoderStatus() {
        return geocoderStatus;
    }

    public String getPlaceId() {
        return placeId;
    }

    public List<String> getTypes() {
        return types;
    }
}
