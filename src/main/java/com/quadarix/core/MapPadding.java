/*
 * Immutable pixel padding for the map view, one value per edge in start, top, end, bottom order,
 * fixed at construction.
 */
package com.quadarix.core;

/**
 * Map view padding in pixels.
 */
final class MapPadding {
    private final int start;
    private final int top;
    private final int end;
    private final int bottom;

    /**
     * Arguments follow start, top, end, bottom order; passing them in another order shifts padding
     * onto the wrong edges.
     */
    MapPadding(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    int getStart() {
        return start;
    }

    int getTop() {
        return top;
    }

    int getEnd() {
        return end;
    }

    int getBottom() {
        return bottom;
    }
}
