package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

/**
 * Web Mercator projection onto a square world of the given size in pixels; y grows southward.
 * scale turns pixels back into fractions of the world.
 */
final class MercatorProjection {
    final double scale;
    private final double worldSize;

    MercatorProjection(double worldSize) {
        this.worldSize = worldSize;
        this.scale = 1.0 / worldSize;
    }

    PixelPoint project(MPLatLng latLng) {
        double x = (latLng.getLng() / 360.0 + 0.5) * worldSize;
        double sinLat = Math.sin(Math.toRadians(latLng.getLat()));
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        return new PixelPoint(x, y);
    }
}
