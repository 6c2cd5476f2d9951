/*
 * Spherical-earth helpers that wrap a value into a half-open range, compute great-circle distance
 * between two coordinates in two equivalent haversine forms, and project a point a given distance
 * along a bearing. All of them use a mean earth radius of 6371009 metres, so distances are in
 * metres. destinationPoint passes its output through wrapValue so that longitudes crossing the
 * antimeridian come back into range.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

class GeoMath {

    /**
     * Maps value into the half-open range [min, max) by shifting it by a whole number of
     * intervals; a value already inside is returned unchanged.
     */
    static double wrapValue(double value, double min, double max) {
        if (value >= min && value < max) {
            return value;
        }
        double interval = max - min;
        // Java's % keeps the sign of the dividend, so the interval is added and % is applied again
        // to get a non-negative offset: wrapValue(-200, -180, 180) gives -20 % 360 = -20, then
        // 340, then 160; wrapValue(190, -180, 180) gives -170.
        return ((value - min) % interval + interval) % interval + min;
    }

    public static double haversineDistance(MPLatLng point1, MPLatLng point2) {
        double lat1 = Math.toRadians(point1.getLat());
        double lng1 = Math.toRadians(point1.getLng());
        double lat2 = Math.toRadians(point2.getLat());
        double lng2 = Math.toRadians(point2.getLng());

        double deltaLat = lat1 - lat2;
        double deltaLng = lng1 - lng2;

        double h = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2) +
                Math.sin(deltaLng / 2) * Math.sin(deltaLng / 2) *
                        Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.asin(Math.sqrt(h));

        double EARTH_RADIUS = 6371009;

        return EARTH_RADIUS * c;
    }

    /**
     * Projects origin by distance metres along bearing in degrees on a sphere; bearing 0 moves
     * north and 90 moves east, because the bearing's cosine feeds the latitude term and its sine
     * feeds the longitude term.
     */
    public static MPLatLng destinationPoint(MPLatLng origin, double distance, double bearing) {
        // Angular distance: distance divided by the earth radius
        double angularDistance = distance * 1.569610088449098e-07;
        double bearingRad = Math.toRadians(bearing);
        double lat1 = Math.toRadians(origin.getLat());
        double lng1 = Math.toRadians(origin.getLng());

        double sinLat1 = Math.sin(lat1), cosLat1 = Math.cos(lat1);
        double sinDist = Math.sin(angularDistance), cosDist = Math.cos(angularDistance);
        double sinBearing = Math.sin(bearingRad), cosBearing = Math.cos(bearingRad);

        double sinDistCosLat1 = sinDist * cosLat1;
        double sinLat2 = cosBearing * sinDistCosLat1 + cosDist * sinLat1;
        double lat2 = Math.asin(sinLat2);
        double y = sinBearing * sinDistCosLat1;
        double x = cosDist - sinLat1 * sinLat2;
        // lng2 can leave the [-180, 180] degree range when the path crosses the antimeridian,
        // which is why the result is wrapped below.
        double lng2 = lng1 + Math.atan2(y, x);

        double latitude = Math.toDegrees(lat2);
        double longitude = Math.toDegrees(lng2);

        return new MPLatLng(wrapValue(latitude, -90, 90), wrapValue(longitude, -180, 180));
    }

    /**
     * Gives the same great-circle distance as haversineDistance, but takes the central angle as
     * atan2(sqrt(h), sqrt(1 - h)), which equals asin(sqrt(h)) for h in [0, 1].
     */
    public static double sphericalDistance(MPLatLng point1, MPLatLng point2) {
        double lat1 = point1.getLat();
        double lng1 = point1.getLng();
        double lat2 = point2.getLat();
        double lng2 = point2.getLng();

        double deltaLat = Math.toRadians(lat2 - lat1);
        double deltaLng = Math.toRadians(lng2 - lng1);

        double sinDeltaLat = Math.sin(deltaLat * 0.5);
        double sinDeltaLng = Math.sin(deltaLng * 0.5);

        double h = Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lat1)) * sinDeltaLng * sinDeltaLng +
                sinDeltaLat * sinDeltaLat;

        double sigma = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));

        double EARTH_RADIUS = 6371009;

        return EARTH_RADIUS * sigma;
    }

}
