package com.quadarix.core.models;

/**
 * A latitude/longitude box given by its southwest and northeast corners.
 */
public class MPLatLngBounds {
    private final MPLatLng southWest;
    private final MPLatLng northEast;

    public MPLatLngBounds(MPLatLng southWest, MPLatLng northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    public MPLatLng getSouthWest() {
        return southWest;
    }

    public MPLatLng getNorthEast() {
        return northEast;
    }

    /**
     * The middle of the box. A box whose west edge lies east of its east edge crosses the
     * antimeridian, and its middle is taken across it.
     */
    public MPLatLng getCenter() {
        double lat = (southWest.getLat() + northEast.getLat()) / 2;
        double west = southWest.getLng();
        double east = northEast.getLng();
        if (west > east) {
            east += 360;
        }
        double lng = (west + east) / 2;
        return new MPLatLng(lat, lng > 180 ? lng - 360 : lng);
    }

    /**
     * Collects points and builds the smallest box holding them all.
     */
    public static class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(MPLatLng point) {
            south = Math.min(south, point.getLat());
            north = Math.max(north, point.getLat());
            west = Math.min(west, point.getLng());
            east = Math.max(east, point.getLng());
            return this;
        }

        /**
         * @throws IllegalStateException when no point was included
         */
        public MPLatLngBounds build() {
            if (south > north) {
                throw new IllegalStateException("no points included");
            }
            return new MPLatLngBounds(new MPLatLng(south, west), new MPLatLng(north, east));
        }
    }
}
