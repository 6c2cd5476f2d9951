/*
 * Holds a tile's width, height and raw bytes; the no-argument constructor leaves both sizes zero
 * and data null.
 */
package com.quadarix.core.models;

public class MPTile {
    int width;
    int height;
    byte[] data;
    public MPTile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public MPTile() {

    }
    public byte[] getData() {
        return data;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
