package com.quadarix.core;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.quadarix.core.models.MPLatLng;

/**
 * Holds coordinate information. Lat and lng as well as zLevel for describing the floor location (for multi-floor routes).
 */
public class MPRouteCoordinate {
    /**
     * The floor is stored as a double under the "zLevel" key. Floor lookups truncate it to an int.
     */
    @SerializedName("zLevel")
    private double floorIndex;
    @SerializedName("floor_name")
    private String floorName;
    @SerializedName("lat")
    public double latitude;
    @SerializedName("lng")
    public double longitude;

    public String label;

    /**
     * A lazily built cache of latitude and longitude. setLat and setLng clear it, but writing the
     * public fields directly does not.
     */
    MPLatLng latLng;

    public MPRouteCoordinate(double lat, double lng, double zIndex) {
        this.latitude = lat;
        this.longitude = lng;
        this.floorIndex = zIndex;
    }

    public MPRouteCoordinate(MPPoint point) {
        this.latitude = point.getLat();
        this.longitude = point.getLng();
        this.floorIndex = point.getFloorIndex();
    }

    public MPRouteCoordinate() {
    }

    /**
     * Converts degrees to radians, for example 180 gives π.
     */
    public static double getRad(double d) {
        return Math.PI / 180d * d;
    }

    /**
     * The initial great-circle bearing from this coordinate to other, in degrees. The constants
     * are the radians-per-degree and degrees-per-radian factors.
     */
    public double bearing(MPRouteCoordinate other) {
        double lat1 = this.latitude * 0.017453292519943295D;
        double lat2 = other.getLat() * 0.017453292519943295D;
        double deltaLng = (other.getLng() - this.longitude) * 0.017453292519943295D;
        double y = Math.sin(deltaLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLng);

        // Adding 360 before % maps atan2's range into [0, 360), so -90° becomes 270.
        return (Math.atan2(y, x) * 57.29577951308232D + 360D) % 360D;
    }

    /**
     * Haversine distance in meters on a sphere of radius 6371 km. The floor index is ignored.
     */
    public double distanceTo(MPRouteCoordinate other) {
        double deltaLat = getRad(other.getLat() - this.latitude);
        double deltaLng = getRad(other.getLng() - this.longitude);

        double sinDeltaLatDiv2 = Math.sin(deltaLat / 2D);
        double sinDeltaLngDiv2 = Math.sin(deltaLng / 2D);
        double a1 = Math.cos(getRad(other.latitude))
                * Math.cos(getRad(this.latitude))
                * sinDeltaLngDiv2 * sinDeltaLngDiv2
                + sinDeltaLatDiv2 * sinDeltaLatDiv2;
        double c1 = 2D * Math.atan2(Math.sqrt(a1), Math.sqrt(1D - a1));

        return 6371 * 1000 * c1; // d in mtrs
    }

    /**
     * Returns the floor index of this coordinate
     *
     * @return the floor index of this coordinate.
     */
    public double getFloorIndex() {
        return floorIndex;
    }

    /**
     * Returns the Floor Name for this coordinate
     *
     * @return the Floor Name for this coordinate.
     */
    public String getFloorName() {
        // Lookup order is the stored name, then the display name of the building floor found at
        // this position, then the truncated index.
        if (floorName != null && !TextUtils.isEmpty(floorName)) {
            return floorName;
        } else {
            if (QuadaRix.getBuildings() != null) {
                MPBuilding b = QuadaRix.getBuildings().getBuilding(getLatLng());
                if (b != null) {
                    MPFloor f = b.getFloorByIndex((int) floorIndex);
                    if (f != null && f.getDisplayName() != null) {
                        return f.getDisplayName();
                    }
                }
            }

        }
        // The cast truncates toward zero, so 2.7 gives "2" and -0.5 gives "0".
        return Integer.toString((int) floorIndex);
    }

    /**
     * Returns the latitude of this coordinate.
     *
     * @return The latitude of this coordinate.
     */
    public double getLat() {
        return latitude;
    }

    /**
     * Returns this coordinate as a LatLng instance.
     *
     * @return A LatLng instance.
     */
    public MPLatLng getLatLng() {
        if (latLng == null) {
            latLng = new MPLatLng(latitude, longitude);
        }

        return latLng;
    }

    /**
     * Returns the longitude of this coordinate.
     *
     * @return The longitude of this coordinate.
     */
    public double getLng() {
        return longitude;
    }

    /**
     * Returns the zIndex in this coordinate
     *
     * @return the zIndex in this coordinate.
     */
    @Deprecated(since="4.1.0")
    public double getZIndex() {
        return getFloorIndex();
    }

    /**
     * Updates the floor index of this coordinate.
     *
     * @param z The new floor index to give this coordinate.
     */
    public void setFloorIndex(double z) {
        this.floorIndex = z;
    }

    /**
     * Updates the floor name for this coordinate.
     *
     * @param fn The new name of the floor
     */
    public void setFloorName(String fn) {
        this.floorName = fn;
    }

    /**
     * Updates the latitude of this coordinate.
     *
     * @param lat The new latitude to set this coordinate to.
     */
    public void setLat(double lat) {
        this.latitude = lat;
        latLng = null;
    }

    /**
     * Updates the longitude of this coordinate.
     *
     * @param lng The new longitude to set this coordinate to.
     */
    public void setLng(double lng) {
        this.longitude = lng;
        latLng = null;
    }

    /**
     * Updates the zIndex in this coordinate.
     *
     * @param zIndex The new zIndex to set this coordinate to.
     */
    @Deprecated(since="4.1.0")
    public void setZIndex(double zIndex) {
        setFloorIndex(zIndex);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
