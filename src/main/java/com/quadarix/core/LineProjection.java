package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

final class LineProjection {

    private LineProjection() {
    }

    /**
     * Projects p onto the segment a-b on a local flat projection and returns the nearest point of
     * the segment.
     */
    static MPLatLng projectOnSegment(MPLatLng p, MPLatLng a, MPLatLng b) {
        final double scale = Math.cos(Math.toRadians(a.getLat()));
        final double bx = (b.getLng() - a.getLng()) * scale;
        final double by = b.getLat() - a.getLat();
        final double px = (p.getLng() - a.getLng()) * scale;
        final double py = p.getLat() - a.getLat();
        final double length = bx * bx + by * by;
        if (length == 0) {
            return a;
        }
        final double t = Math.max(0, Math.min(1, (px * bx + py * by) / length));
        return new MPLatLng(a.getLat() + t * (b.getLat() - a.getLat()), a.getLng() + t * (b.getLng() - a.getLng()));
    }
}
