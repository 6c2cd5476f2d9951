package com.quadarix.core;

import androidx.annotation.NonNull;

import com.quadarix.core.models.MPLatLng;

/**
 * Fast approximate distance, bearing and area calculations on a locally flat
 * projection, scaled for a reference latitude.
 * <p>
 * Accuracy is best near the reference latitude. The default constructor leaves
 * the scale factors unset until {@link #updateReferenceLatitude(double)} is called.
 * </p>
 */
@SuppressWarnings("unused")
public final class MPFastSphericalUtils {

    /**
     * Factors from kilometers to the result unit. The scale series gives km per degree and is
     * multiplied by one of these, so UNIT_METERS yields meters per degree.
     */
    public final static double UNIT_METERS = 1000;
    public final static double UNIT_KILOMETERS = 1;
    public final static double UNIT_MILES = 0.621371192237334;
    public final static double UNIT_NAUTICALMILES = 0.5399568034557235;
    public final static double UNIT_FEET = 3280.839895013123;
    public final static double UNIT_YARDS = 1093.6132983377079;
    public final static double UNIT_INCHES = 39370.078740157485;

    /**
     * Result units per degree of latitude and longitude at the reference latitude. Both stay 0.0
     * after the no-arg constructor, so every distance, area and bearing is 0 until
     * updateReferenceLatitude runs.
     */
    private double latScale;
    private double lngScale;
    private final double unitScale;

    /**
     * Creates an instance using meters, without a reference latitude.
     */
    public MPFastSphericalUtils() {
        unitScale = UNIT_METERS;
    }

    /**
     * Utility class for fast spherical calculations between latlng,
     * with results in meters.
     *
     * @param refLatitude reference latitude in degrees
     */
    public MPFastSphericalUtils(double refLatitude) {
        // Degrees to radians (pi / 180).
        refLatitude *= 0.017453292519943295;
        double cos = Math.cos(refLatitude);
        // cos2..cos5 are cos(2φ)..cos(5φ), built with the recurrence cos((n+1)φ) = 2cosφ·cos(nφ) −
        // cos((n−1)φ) instead of four more Math.cos calls.
        double cos2 = 2 * cos * cos - 1;
        double cos3 = 2 * cos * cos2 - cos;
        double cos4 = 2 * cos * cos3 - cos2;
        double cos5 = 2 * cos * cos4 - cos3;

        unitScale = UNIT_METERS;
        // At the equator every cosine term is 1, so lngScale = 111.3207 km × 1000 = 111320.7 m per
        // degree and latScale = 110.56724 km × 1000 = 110567.24 m per degree.
        lngScale = (111.41513 * cos - 0.09455 * cos3 + 0.00012 * cos5) * unitScale;
        latScale = (111.13209 - 0.56605 * cos2 + 0.0012 * cos4) * unitScale;
    }

    /**
     * Utility class for fast spherical calculations between two points returned
     * values depend on the unitScale.
     *
     * @param refLatitude reference latitude in degrees
     * @param unitScale   scale of the result units relative to kilometers
     */
    public MPFastSphericalUtils(double refLatitude, final double unitScale) {
        refLatitude *= 0.017453292519943295;
        double cos = Math.cos(refLatitude);
        double cos2 = 2 * cos * cos - 1;
        double cos3 = 2 * cos * cos2 - cos;
        double cos4 = 2 * cos * cos3 - cos2;
        double cos5 = 2 * cos * cos4 - cos3;

        this.unitScale = unitScale;
        lngScale = (111.41513 * cos - 0.09455 * cos3 + 0.00012 * cos5) * unitScale;
        latScale = (111.13209 - 0.56605 * cos2 + 0.0012 * cos4) * unitScale;

    }

    /**
     * Updates the scale factors of the distance calculations.
     * Optimized for already created instances.
     *
     * @param refLatitude reference latitude in degrees
     * @return this instance
     */
    public MPFastSphericalUtils updateReferenceLatitude(double refLatitude) {
        // Same series as the constructors. unitScale is kept and only the two scales change.
        refLatitude *= 0.017453292519943295;
        double cos = Math.cos(refLatitude);
        double cos2 = 2 * cos * cos - 1;
        double cos3 = 2 * cos * cos2 - cos;
        double cos4 = 2 * cos * cos3 - cos2;
        double cos5 = 2 * cos * cos4 - cos3;

        lngScale = (111.41513 * cos - 0.09455 * cos3 + 0.00012 * cos5) * unitScale;
        latScale = (111.13209 - 0.56605 * cos2 + 0.0012 * cos4) * unitScale;

        return this;
    }

    /**
     * Calculates the squared distance from the point (x, y) to the line segment
     * between (x1, y1) and (x2, y2), in unscaled coordinate units.
     *
     * @param x  point x
     * @param y  point y
     * @param x1 segment start x
     * @param y1 segment start y
     * @param x2 segment end x
     * @param y2 segment end y
     * @return the squared distance
     */
    public static double getSquaredDistanceToLine(double x, double y, double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // t is the point's projection onto the segment as a fraction of its length: 0 at (x1, y1)
        // and 1 at (x2, y2).
        double t = (((x - x1) * dx) + ((y - y1) * dy)) / ((dx * dx) + (dy * dy));
        // A zero-length segment gives t = 0/0 = NaN, which fails both t < 0 and t > 1. The
        // equality test is what sends it to the start point.
        if ((t < 0) || ((x1 == x2 && y1 == y2))) {
            x2 = x1;
            y2 = y1;
        } else if (t > 1) {
            // Do nothing left x2 and y2 unchanged.
        } else {
            x2 = x1 + t * dx;
            y2 = y1 + t * dy;
        }
        // Example: point (1, 1) and segment (0, 0)–(2, 0) give t = 0.5, nearest point (1, 0) and
        // result 1. Units are raw coordinates, with no lat/lng scaling.
        dx = x - x2;
        dy = y - y2;
        return dx * dx + dy * dy;

    }

    /**
     * Computes the distance between two point on the projected surface;
     * results depend on the unit scale.
     *
     * @param lat1 latitude1
     * @param lng1 longitude1
     * @param lat2 latitude2
     * @param lng2 longitude2
     * @return the distance.
     */
    public double distance(double lat1, double lng1, double lat2, double lng2) {
        return Math.sqrt(((lat1 - lat2) * latScale * (lat1 - lat2) * latScale) + ((lng1 - lng2) * lngScale * (lng1 - lng2) * lngScale));
    }

    /**
     * Computes the squared distance between two points.
     * The distance is calculated in projected values of lat and lng based on
     * the latScale and lngScale values.
     * Results depend on the unit scale.
     *
     * @param lat1 latitude1
     * @param lng1 longitude1
     * @param lat2 latitude2
     * @param lng2 longitude2
     * @return the square distance between two points.
     */
    public double sqrDistance(double lat1, double lng1, double lat2, double lng2) {
        return ((lat1 - lat2) * latScale * (lat1 - lat2) * latScale) + ((lng1 - lng2) * lngScale * (lng1 - lng2) * lngScale);
    }

    /**
     * Area of the rectangle spanned by two opposite corners.
     *
     * @param corner1 corner
     * @param corner2 opposite corner
     * @return area in the squared unit scale
     */
    public double area(@NonNull MPLatLng corner1, @NonNull MPLatLng corner2) {

        // The first column holds latitudes and the second longitudes. The four rows below walk the
        // rectangle corners in order.
        double east = corner2.getLat();
        double west = corner2.getLng();
        double south = corner1.getLat();
        double north = corner1.getLng();

        double[][] corners = {
                {east, north},
                {east, west},
                {south, west},
                {south, north}
        };
        double area = 0;

        int n = corners.length;
        double[] p1;
        double[] p2;
        // Shoelace sum over the four corners. Its absolute value is 2·|Δlat·Δlng|, which is halved
        // and scaled on return.
        for (int p = n - 1, q = 0; q < n; p = q++) {

            p1 = corners[p];
            p2 = corners[q];
            area += (p2[0] - p1[0]) * (p2[1] + p1[1]);
        }
        return Math.abs(area) * 0.5 * lngScale * latScale;
    }

    /**
     * Simple 2D polygon area calculation; rings after the first are subtracted as holes.
     *
     * @param polygon rings of the polygon
     * @return area in the squared unit scale
     */
    public double area(@NonNull double[][][] polygon) {
        double area = 0;
        int nk;
        // Each ring is closed implicitly by pairing point i with the previous one, wrapping from 0
        // to the last. A repeated closing point adds a zero term.
        for (int k = 0, kn = polygon.length; k < kn; ++k) {

            double[][] ring = polygon[k];
            for (int i = 0, p = (nk = ring.length) - 1; i < nk; p = i++) {
                double[] p1 = ring[i];
                double[] p2 = ring[p];
                // Holes get the opposite sign, but the sum is made absolute only once, so a hole
                // lowers the area only when it is wound in the same direction as the outer ring.
                area += (p1[0] - p2[0]) * (p1[1] + p2[1]) * (k > 0 ? -1 : 1);
            }
        }
        return Math.abs(area) * 0.5 * lngScale * latScale;
    }

    /**
     * Simple 2D multi-polygon area calculation; in each polygon, rings after the
     * first are subtracted as holes.
     *
     * @param multiPolygon polygons, each a list of rings
     * @return area in the squared unit scale
     */
    public double area(@NonNull double[][][][] multiPolygon) {

        double area = 0;
        int nk;
        // All polygons feed one sum with one Math.abs, so every outer ring must share one winding
        // direction or their areas partly cancel.
        for (int m = multiPolygon.length - 1; m >= 0; --m) {
            double[][][] polygon = multiPolygon[m];

            for (int k = 0, kn = polygon.length; k < kn; ++k) {

                double[][] ring = polygon[k];
                for (int i = 0, p = (nk = ring.length) - 1; i < nk; p = i++) {
                    double[] p1 = ring[i];
                    double[] p2 = ring[p];
                    area += (p1[1] + p2[1]) * (p1[0] - p2[0]) * (k > 0 ? -1 : 1);
                }
            }

        }
        return Math.abs(area) * 0.5 * lngScale * latScale;
    }

    /**
     * Returns the squared distance between two points.
     * The distance is calculated in projected values of lat and lng based on
     * the latScale and lngScale values.
     * Results depend on the unit scale.
     *
     * @param p1 first point
     * @param p2 second point
     * @return the squared distance
     */
    public double sqrDistance(@NonNull MPPoint p1, @NonNull MPPoint p2) {
        // coordinates[0] is scaled by lngScale and coordinates[1] by latScale.
        double x1 = p1.coordinates[0], x2 = p2.coordinates[0], y1 = p1.coordinates[1], y2 = p2.coordinates[1];
        return ((x1 - x2) * lngScale * (x1 - x2) * lngScale) + ((y1 - y2) * latScale * (y1 - y2) * latScale);
    }

    /**
     * Returns the squared distance between two LatLng points.
     * The distance is calculated in projected values of lat and lng based on
     * the latScale and lngScale values.
     * Results depend on the unit scale.
     *
     * @param p1 first point
     * @param p2 second point
     * @return the squared distance
     */
    public double sqrDistance(@NonNull MPLatLng p1, @NonNull MPLatLng p2) {
        double horizontalDistance = (p1.getLng() - p2.getLng()) * lngScale;
        double verticalDistance = (p1.getLat() - p2.getLat()) * latScale;
        return verticalDistance * verticalDistance + horizontalDistance * horizontalDistance;
    }

    /**
     * Returns the distance between two LatLng points.
     * The distance is calculated in projected values of lat and lng based on
     * the latScale and lngScale values.
     * Results depend on the unit scale.
     *
     * @param p1 first point
     * @param p2 second point
     * @return the distance
     */
    public double distance(@NonNull MPLatLng p1, @NonNull MPLatLng p2) {
        double x1 = p1.getLng(), x2 = p2.getLng(), y1 = p1.getLat(), y2 = p2.getLat();
        return Math.sqrt(((x1 - x2) * lngScale * (x1 - x2) * lngScale) + ((y1 - y2) * latScale * (y1 - y2) * latScale));
    }

    /**
     * Calculates the squared distance from point p to the line segment
     * between p1 and p2, in unscaled coordinate units.
     *
     * @param p  point
     * @param p1 segment start
     * @param p2 segment end
     * @return the squared distance
     */
    public static double getSquaredDistanceToLine(@NonNull MPPoint p, @NonNull MPPoint p1, @NonNull MPPoint p2) {
        // Longitude is passed as x and latitude as y; the result is in squared degrees, unscaled.
        return getSquaredDistanceToLine(p.getLng(), p.getLat(), p1.getLng(), p1.getLat(), p2.getLng(), p2.getLat());
    }

    /**
     * Calculates the squared distance from point p to the line segment
     * between p1 and p2, in unscaled coordinate units.
     *
     * @param p  point
     * @param p1 segment start
     * @param p2 segment end
     * @return the squared distance
     */
    public static double getSquaredDistanceToLine(@NonNull MPLatLng p, @NonNull MPLatLng p1, @NonNull MPLatLng p2) {
        return getSquaredDistanceToLine(p.getLng(), p.getLat(), p1.getLng(), p1.getLat(), p2.getLng(), p2.getLat());
    }

    /**
     * Linearly interpolates a position between two points.
     *
     * @param latLngFrom Starting point
     * @param latLngTo End point
     * @param ratio Interpolation ratio 0 start point 1 end point
     * @return New interpolated point.
     */
    public static MPLatLng interpolate(MPLatLng latLngFrom, MPLatLng latLngTo, double ratio) {
        // Straight-line in degrees with no clamping: a ratio outside 0..1 extrapolates. The
        // longitude delta is not wrapped, so 179 to -179 passes through 0.
        double lngDelta = (latLngTo.getLng() - latLngFrom.getLng());
        double latDelta = (latLngTo.getLat() - latLngFrom.getLat());

        return new MPLatLng(latDelta * ratio + latLngFrom.getLat(), lngDelta * ratio + latLngFrom.getLng());
    }

    /**
     * Calculates the bearing between two points on the earth.
     *
     * @param latLngFrom Starting point
     * @param latLngTo End point
     * @return The rotation in degrees 0 means straight north 90 east. etc.
     */
    public double bearing(MPLatLng latLngFrom, MPLatLng latLngTo) {
        double dx = (latLngTo.getLng() - latLngFrom.getLng()) * lngScale;
        double dy = (latLngTo.getLat() - latLngFrom.getLat()) * latScale;

        // Points less than 0.0001 result units apart on both axes (0.1 mm when in meters) return 0
        // instead of an unstable angle.
        if (Math.abs(dx) < 0.0001 && Math.abs(dy) < 0.0001) return 0;

        // atan2 takes the east offset first, so 0 is north and 90 is east. dx = dy = 1 gives 45,
        // and westward targets give negative angles.
        double degreeAngle = Math.atan2(dx, dy) * (180 / Math.PI);

        // make sure it's within 180 to -180
        return degreeAngle <= 180 ? degreeAngle : degreeAngle - 360;
    }

    /**
     * Basic computation of the Manhattan distance between two points:
     * the sum of the horizontal and vertical distances.
     *
     * @param latPoint1 first point
     * @param latPoint2 second point
     * @return manhattan distance
     */
    public double manhattanDistance(MPLatLng latPoint1, MPLatLng latPoint2) {
        // Example in meters at the equator: 0.001° east and 0.001° north give 111.32 + 110.57 =
        // 221.89.
        double horizontalDistance = (latPoint1.getLng() - latPoint2.getLng()) * lngScale;
        double verticalDistance = (latPoint1.getLat() - latPoint2.getLat()) * latScale;
        return Math.abs(horizontalDistance) + Math.abs(verticalDistance);
    }

}
