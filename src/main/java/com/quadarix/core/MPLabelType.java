/*
 * Lists the two label kinds, FLAT and FLOATING; Gson reads and writes each under its own name, and
 * getTypeValue returns that same string.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

public enum MPLabelType {
    @SerializedName(value = "FLAT") FLAT("FLAT"),
    @SerializedName(value = "FLOATING") FLOATING("FLOATING");

    private final String typeValue;
    MPLabelType(String type) {
        this.typeValue = type;
    }

    public String getTypeValue() {
        return typeValue;
    }

}
