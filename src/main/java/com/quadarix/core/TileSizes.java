package com.quadarix.core;

/**
 * Various tiles sizes in use
 **/
public final class TileSizes {

    /**
     * Returns the tile size in pixels for the given tile size mode.
     **/
    public static int tileSizeFor(int tileSizeSetting) {
        // Modes 1, 2 and 3 give 256, 512 and 1024 pixels. Any other value throws a
        // NullPointerException.
        switch (tileSizeSetting) {
            case 1:
                return 256;
            case 2:
                return 512;
            case 3:
                return 1024;
            default:
                throw null;
        }
    }
}
