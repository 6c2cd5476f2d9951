package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * An app user role: its id (the key sent to the server) and its name.
 */
public class MPUserRole {
    @SerializedName("id")
    private String key;
    @SerializedName("name")
    private String value;

    MPUserRole(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MPUserRole && key != null && key.equals(((MPUserRole) obj).key);
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
