package com.quadarix.core;

/**
 * A point in Mercator pixel space.
 */
final class PixelPoint {
    final double x;
    final double y;

    PixelPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
