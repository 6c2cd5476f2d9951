package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * One custom field of a location, POI type, building or venue.
 */
public class MPDataField {
    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
