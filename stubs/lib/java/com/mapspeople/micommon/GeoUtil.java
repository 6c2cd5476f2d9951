// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.List;

/** Shared geometry: distances, bounds, and plane geometry in metres around an origin. */
final class GeoUtil {
    private static final double EARTH_RADIUS = 6371009.0;
    private static final double EPSILON = 1e-9;

    private GeoUtil() {
    }

    /** Great-circle distance in metres. */
    static double distance(MICoordinate a, MICoordinate b) {
        final double lat1 = Math.toRadians(a.getLat());
        final double lat2 = Math.toRadians(b.getLat());
        final double dLat = lat2 - lat1;
        final double dLng = Math.toRadians(b.getLng() - a.getLng());
        final double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** True when the two bounds overlap or touch. */
    static boolean intersects(MICoordinateBounds a, MICoordinateBounds b) {
        return a.getSouthwest().getLat() <= b.getNortheast().getLat()
                && b.getSouthwest().getLat() <= a.getNortheast().getLat()
                && a.getSouthwest().getLng() <= b.getNortheast().getLng()
                && b.getSouthwest().getLng() <= a.getNortheast().getLng();
    }

    /** Projects a coordinate to metres east and north of the origin (equirectangular). */
    static double[] project(MICoordinate c, MICoordinate origin) {
        final double metresPerDegree = Math.toRadians(EARTH_RADIUS);
        return new double[]{
                (c.getLng() - origin.getLng()) * metresPerDegree * Math.cos(Math.toRadians(origin.getLat())),
                (c.getLat() - origin.getLat()) * metresPerDegree};
    }

    static double[][] project(List<MICoordinate> ring, MICoordinate origin) {
        final double[][] out = new double[ring.size()][];
        for (int i = 0; i < out.length; i++) {
            out[i] = project(ring.get(i), origin);
        }
        return out;
    }

    private static double cross(double[] o, double[] a, double[] b) {
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }

    /** True when segments ab and cd share at least one point. */
    static boolean segmentsTouch(double[] a, double[] b, double[] c, double[] d) {
        final double d1 = cross(c, d, a);
        final double d2 = cross(c, d, b);
        final double d3 = cross(a, b, c);
        final double d4 = cross(a, b, d);
        if (((d1 > EPSILON && d2 < -EPSILON) || (d1 < -EPSILON && d2 > EPSILON))
                && ((d3 > EPSILON && d4 < -EPSILON) || (d3 < -EPSILON && d4 > EPSILON))) {
            return true;
        }
        return pointSegmentDistance(a, c, d) <= EPSILON || pointSegmentDistance(b, c, d) <= EPSILON
                || pointSegmentDistance(c, a, b) <= EPSILON || pointSegmentDistance(d, a, b) <= EPSILON;
    }

    /** True when segments ab and cd cross at a single point inside both. */
    static boolean segmentsCross(double[] a, double[] b, double[] c, double[] d) {
        final double d1 = cross(c, d, a);
        final double d2 = cross(c, d, b);
        final double d3 = cross(a, b, c);
        final double d4 = cross(a, b, d);
        return ((d1 > EPSILON && d2 < -EPSILON) || (d1 < -EPSILON && d2 > EPSILON))
                && ((d3 > EPSILON && d4 < -EPSILON) || (d3 < -EPSILON && d4 > EPSILON));
    }

    static double pointSegmentDistance(double[] p, double[] a, double[] b) {
        final double dx = b[0] - a[0];
        final double dy = b[1] - a[1];
        final double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p[0] - a[0] - t * dx, p[1] - a[1] - t * dy);
    }

    /** Shortest distance between segments ab and cd. */
    static double segmentDistance(double[] a, double[] b, double[] c, double[] d) {
        if (segmentsTouch(a, b, c, d)) {
            return 0;
        }
        return Math.min(Math.min(pointSegmentDistance(a, c, d), pointSegmentDistance(b, c, d)),
                Math.min(pointSegmentDistance(c, a, b), pointSegmentDistance(d, a, b)));
    }

    /** Even-odd test; a ring may or may not repeat its first point at the end. */
    static boolean insideRing(double[] p, double[][] ring) {
        boolean inside = false;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            if ((ring[i][1] > p[1]) != (ring[j][1] > p[1])
                    && p[0] < (ring[j][0] - ring[i][0]) * (p[1] - ring[i][1]) / (ring[j][1] - ring[i][1]) + ring[i][0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Distance from a point to the nearest side of a ring. */
    static double ringDistance(double[] p, double[][] ring) {
        double best = Double.MAX_VALUE;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            best = Math.min(best, pointSegmentDistance(p, ring[j], ring[i]));
        }
        return best;
    }
}
