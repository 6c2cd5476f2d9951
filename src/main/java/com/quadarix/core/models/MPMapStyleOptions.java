package com.quadarix.core.models;

/**
 * A map styling given as a JSON style string.
 */
public class MPMapStyleOptions {
    private final String json;

    public MPMapStyleOptions(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
