/*
 * Holds a fixed icon width and height, whose final fields Gson maps to the JSON keys "width" and
 * "height".
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

public class MPIconSize
{
    public MPIconSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }
    public int getWidth() {
        return this.width;
    }

    @SerializedName("width")
    private final int width;

    @SerializedName("height")
    private final int height;
}
