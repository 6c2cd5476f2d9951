package com.quadarix.core;

import android.location.Location;

import com.quadarix.core.models.MPLatLng;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;

import java.lang.reflect.Type;
import java.util.Arrays;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

/**
 * A Point object is a geometric object that represents a coordinate on the
 * reference system such as latitude and longitude and floor level. Point type
 * locations are the most basic representation for Point of Interest objects.
 *
 */
public class MPPoint extends MPGeometry {
    /** Represent the maximum distance two MPPoints can be apart and still be considered equal*/
    public static final double EQUAL_POINT_MAX_DISTANCE = 1;
    /**
     * Order is [lng, lat] or [lng, lat, floorIndex]. getFloorIndex and the string forms depend on
     * the length.
     */
    @SerializedName("coordinates")
    protected double[]         coordinates;

    // Cached values, do not Serialize
    private MPLatLng           latLng;
    /**
     * Not reset by clearCache and not written by the serializer.
     */
    private Object             tag;
    private MICoordinate       micoordinate;
    private MICoordinateBounds bounds;

    public MPPoint() {
        super();
        type = "Point";
        flags = 0;
        latLng = null;
    }

    /**
     * Resets all cached values
     */
    @Override
    void clearCache() {
        super.clearCache();
        latLng = null;
        bounds = null;
        micoordinate = null;
    }
    /**
     * Instantiates a new MPPoint object from the input latitude and longitude.
     *
     * @param lat_deg   The latitude of the MPPoint object.
     * @param lng_deg   The longitude of the MPPoint object.
     */
    public MPPoint(double lat_deg, double lng_deg) {
        super();
        type = "Point";
        flags = 0;
        setLatLngValues(lat_deg, lng_deg);
    }

    private void setLatLngValues(double lat_deg, double lng_deg) {
        coordinates = new double[] { lng_deg, lat_deg };
        clearCache();
    }

    /**
     * Instantiates a new MPPoint object from the input latitude, longitude and floor level.
     *
     * @param lat_deg   The latitude of the MPPoint object.
     * @param lng_deg   The longitude if the MPPoint object.
     * @param value     The floor level of the MPPoint object.
     */
    public MPPoint(double lat_deg, double lng_deg, double value) {
        super();
        type = "Point";
        flags = 0;
        setLatLngFloorValues(lat_deg, lng_deg, value);
    }

    private void setLatLngFloorValues(double lat_deg, double lng_deg, double floorIndex) {
        coordinates = new double[] { lng_deg, lat_deg, floorIndex };
        clearCache();
    }

    /**
     * Instantiates a new MPPoint object from the input location object.
     *
     * @param location  The location object used to create the MPPoint object.
     */
    public MPPoint(Location location) {
        super();
        type = "Point";
        flags = 0;
        setLatLngValues(location.getLatitude(), location.getLongitude());
    }

    /**
     * Instantiates a new MPPoint object from an input MPPoint object.
     *
     * @param otherPoint    The input MPPoint object.
     */
    public MPPoint(MPPoint otherPoint) {
        // Builds a new array from the values, so later edits to either point do not reach the
        // other. The tag reference is shared.
        super();
        type = otherPoint.getType();
        flags = otherPoint.getIType();
        tag = otherPoint.getTag();

        if (otherPoint.coordinates.length > 2) {
            setLatLngFloorValues(otherPoint.getLat(), otherPoint.getLng(), otherPoint.getFloorIndex());
        } else {
            setLatLngValues(otherPoint.getLat(), otherPoint.getLng());
        }
    }

    /**
     * Instantiates a new MPPoint object from an input MPLatLng object.
     *
     * @param latLng    The MPLatLng object used to instantiate the MPPoint object.
     */
    public MPPoint(MPLatLng latLng) {
        super();
        type = "Point";
        flags = 0;
        setLatLngValues(latLng.getLat(), latLng.getLng());
    }

    /**
     * Instantiates a new MPPoint object from a input String object.
     *
     * The String values for latitude, longitude and floor level must be separated by a comma, for example,
     * "59.857145, 17.645868187588611, 2"
     *
     * @param coordinateString A String containing latitude, longitude and floor level for instantiating a new MPPoint object.
     */
    public MPPoint(String coordinateString) {
        super();
        type = "Point";
        flags = 0;
        // Order is latitude, longitude, floor, the reverse of the stored array. Double.parseDouble
        // trims whitespace, so "59.85, 17.64" parses. A string without a comma gives one element,
        // and reading index 1 then throws ArrayIndexOutOfBoundsException if execution passes the
        // assert.
        String[] elementArray = coordinateString.split(",");
        MPDebugLog.Assert(elementArray.length > 1, "elementArray not set");
        if (elementArray.length > 2) {
            setLatLngFloorValues(Double.parseDouble(elementArray[0]), Double.parseDouble(elementArray[1]), Double.parseDouble(elementArray[2]));
        } else {
            setLatLngValues(Double.parseDouble(elementArray[0]), Double.parseDouble(elementArray[1]));
        }
    }

    /**
     * Instantiates a new MPPoint object from input Strings for latitude, longitude and floor values.
     *
     * @param latitudeString A string with latitude value
     * @param longitudeString A string with longitude value
     * @param floorIndexString A string with floor index value
     */
    public MPPoint(String latitudeString, String longitudeString, String floorIndexString) {
        super();
        type = "Point";
        flags = 0;
        setLatLngFloorValues(Double.parseDouble(latitudeString), Double.parseDouble(longitudeString), Double.parseDouble(floorIndexString));
    }

    /**
     * Instantiates a new MPPoint object from a input double[] object for longitude, latitude and floor values.
     *
     * @param coordinates The double[] used to instantiate the new MPPoint object.
     */
    public MPPoint(double[] coordinates) {
        super();
        type = "Point";
        flags = 0;
        // Keeps the caller's array without copying, so setLat, setLng and setLatLng write into it.
        this.coordinates = coordinates;
        clearCache();
    }

    /**
     * Method for computing the angle between an origin point and a destination point.
     *
     * @param destinationMPPoint An object of type MPPoint containing the coordinates of the destination point.
     * @return The angle between origin and destination points.
     */
    public double angleBetween( MPPoint destinationMPPoint ) {
        // Initial bearing in degrees, clockwise from north. atan2 yields -180..180, and adding 360
        // then taking % 360 maps it to 0..360, e.g. -90 becomes 270.
        double come_from_lat_deg = this.coordinates[1];
        double come_from_lng_deg = this.coordinates[0];

        double lat_deg = destinationMPPoint.getLat();
        double lng_deg = destinationMPPoint.getLng();

        double y = getRad(come_from_lat_deg);
        double x = getRad(lat_deg);
        double dLng = getRad(lng_deg - come_from_lng_deg);
        double y2 = Math.sin(dLng) * Math.cos(x);
        double x2 = Math.cos(y) * Math.sin(x) - Math.sin(y) * Math.cos(x) * Math.cos(dLng);
        return (360 + (180 / Math.PI) * Math.atan2(y2, x2)) % 360;
    }

    public static double getRad(double deg) {
        return Math.PI / 180 * deg;
    }

    String toFormattedString() {
        // A stored floor of Integer.MAX_VALUE or more (the int cast saturates) matches the
        // no-floor marker and is formatted as floor 0.
        if ((this.getFloorIndex() == Integer.MAX_VALUE) && (this.coordinates.length > 2)) {
            return MapUtils.formatLatLngFloor(this.getLat(), this.getLng(), 0);
        }

        if (this.coordinates.length > 2) {
            return MapUtils.formatLatLngFloor(this.getLat(), this.getLng(), this.getFloorIndex());
        } else {
            return MapUtils.formatLatLng(this.getLat(), this.getLng());
        }
    }

    /**
     * Returns the MICoordinate representation of the MPPoint object.
     *
     */
    final MICoordinate getMICoordinate() {
        if (micoordinate == null) {
            micoordinate = new MICoordinate(this.getLat(), this.getLng());
        }
        return micoordinate;
    }

    /**
     * Returns the MICoordinateBounds representation of the MPPoint object.
     *
     */
    final MICoordinateBounds getMICoordinateBounds() {
        if (bounds == null) {
            double lat = this.coordinates[1];
            double lng = this.coordinates[0];

            // Zero-size bounds: both corners are the point itself.
            bounds = new MICoordinateBounds(new MICoordinate(lat, lng), new MICoordinate(lat, lng));
        }
        return bounds;
    }

    /**
     * Method for computing the distance from one MPPoint object to another.
     *
     * @param destinationMPPoint An object of type MPPoint containing the coordinates of the destination point.
     * @return The distance (in meters) between the origin and destination point.
     */
    public double distanceTo( MPPoint destinationMPPoint ) {
        // Haversine on a sphere of mean radius 6371 km, ignoring floors. One degree of latitude
        // gives about 111195 m.
        double R = 6371000; // metres
        double lat1;
        double lon1;
        double lat2;
        double lon2;
        double phi1;
        double phi2;
        double dp;
        double dl;

        double a;
        double c;
        double d;
        lat1 = this.coordinates[1];
        lon1 = this.coordinates[0];

        lat2 = destinationMPPoint.getLat();
        lon2 = destinationMPPoint.getLng();

        phi1 = getRad(lat1);
        phi2 = getRad(lat2);

        dp = getRad(lat2 - lat1);
        dl = getRad(lon2 - lon1);

        a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(phi2) * Math.cos(phi1) * Math.sin(dl / 2) * Math.sin(dl / 2);
        c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        d = R * c;

        return d;
    }

    /**
     * Method for checking if two MPPoint objects are equal.
     *
     * Note! Any two MPPoints can be said to be equal if they are within EQUAL_POINT_MAX_DISTANCE apart
     *
     * @param p An object of type MPPoint containing coordinates to compare the caller MPPoint object against.
     * @return "true" if the MPPoint objects are equal, otherwise it returns "false".
     */
    public boolean equals( MPPoint p ) {
        // This overloads rather than overrides equals(Object), so collections do not use it.
        // Points match when closer than EQUAL_POINT_MAX_DISTANCE and on equal floor indexes; two
        // floor-less points both report Integer.MAX_VALUE. The relation is not transitive: A~B and
        // B~C do not imply A~C.
        if (p == null) {
            return false;
        }
        return (Double.compare(GeoMath.sphericalDistance(this.getLatLng(), p.getLatLng()), EQUAL_POINT_MAX_DISTANCE) < 0 && this.getFloorIndex() == p.getFloorIndex());
    }

    /**
     * Returns the coordinates of the MPPoint object.
     *
     * @return A double array containing the coordinates of the point in longitude, latitude, floor index order.
     */
    public double[] getCoordinates() {
        return coordinates;
    }

    /**
     * Returns the coordinates of the MPPoint object in a String format.
     *
     * For example, "59.857145, 17.645868187588611, 2".
     *
     * @return A String containing latitude, longitude and altitude values.
     */
    public String getCoordinatesAsString() {
        if (this.coordinates.length > 2) {
            return MapUtils.formatLatLngFloor(this.getLat(), this.getLng(), this.getFloorIndex());
        } else {
            return MapUtils.formatLatLng(this.getLat(), this.getLng());
        }
    }

    /**
     * Returns the floor level value of the MPPoint object.
     *
     * @return The floor level of the MPPoint object.
     */
    public int getFloorIndex() {
        // The cast truncates toward zero, e.g. 2.9 gives 2 and -0.5 gives 0. Integer.MAX_VALUE
        // marks a point with no floor.
        return coordinates.length > 2 ? (int) coordinates[2] : Integer.MAX_VALUE;
    }

    /**
     * Returns the latitude value of the MPPoint object.
     *
     * @return The latitude of the MPPoint object.
     */
    public double getLat() {
        return coordinates[1];
    }

    /**
     * Returns the MPPoint object as a MPLatLng object.
     *
     * @return The MPPoint object as a MPLatLng object.
     */
    public MPLatLng getLatLng() {
        if (latLng == null) {
            latLng = new MPLatLng(coordinates[1], coordinates[0]);
        }
        return latLng;
    }

    /**
     * Returns the longitude of the MPPoint object.
     *
     * @return The longitude of the MPPoint object.
     */
    public double getLng() {
        return coordinates[0];
    }

    /**
     * Returns the user object of the MPPoint object.
     *
     * @return An object representing the MPPoint object.
     */
    public Object getTag() {
        return tag;
    }

    /**
     * Method to check whether a MPLatLng is inside the source geometry
     *
     * @param x - MPLatLng not be null!
     * @return true if the specified coordinate is inside the source geometry
     */
    @Override
    public boolean isInside( MPLatLng x ) {
        // Exact bit comparison of latitude and longitude; the floor is ignored. doubleToLongBits
        // treats 0.0 and -0.0 as different, and NaN as equal to NaN.
        return Double.doubleToLongBits(coordinates[1]) == Double.doubleToLongBits(x.getLat()) && Double.doubleToLongBits(coordinates[0]) == Double.doubleToLongBits(x.getLng());
    }

    /**
     * Set the MPPoint object using a double[] containing the longitude, latitude and optionally the floor index.
     *
     * @param coordinates A double[] containing the longitude, latitude and optionally the floor index.
     */
    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
        clearCache();
    }

    /**
     * Sets the floor level of the MPPoint object.
     *
     * @param floorIndex The floor level of the MPPoint object.
     */
    public void setFloorIndex(double floorIndex) {
        // A two-element array is copied to length 3. After that, this point no longer shares the
        // array given to the double[] constructor or setCoordinates.
        if (coordinates.length == 2) {
            coordinates = Arrays.copyOf(coordinates, 3);
        }
        coordinates[2] = floorIndex;
        clearCache();
    }

    /**
     * Sets the latitude of the MPPoint object.
     *
     * @param latitude The latitude of the MPPoint object.
     */
    public void setLat(double latitude) {
        // Writes into the current array in place. clearCache drops the MPLatLng, MICoordinate and
        // bounds built from the old values.
        coordinates[1] = latitude;
        clearCache();
    }

    /**
     * Sets the MPLatLng (latitude and longitude coordinates) of the MPPoint object.
     *
     * @param latLng A MPLatLng object.
     */
    public void setLatLng(MPLatLng latLng) {
        coordinates[1] = latLng.getLat();
        coordinates[0] = latLng.getLng();
        clearCache();
    }

    /**
     * Sets the longitude of the MPPoint object.
     *
     * @param longitude The longitude of the MPPoint object.
     */
    public void setLng(double longitude) {
        coordinates[0] = longitude;
        clearCache();
    }

    /**
     * Sets a user object for the MPPoint object.
     *
     * @param o An object representing the MPPoint object.
     */
    public void setTag(Object o) {
        tag = o;
    }

    @Override
    public String toString() {
        String ret;
        if (MPDebugLog.isDeveloperMode()) {
            ret = getCoordinatesAsString();
        } else {
            ret = super.toString();
        }
        return ret;
    }

    /**
     * Serializes MPPoint objects into a Feature Geometry GeoJSON object.
     *
     */
    static class GeoJSONFeatureAdapter implements JsonSerializer {

        @Override
        public JsonElement serialize(Object obj, Type typeOfSource, JsonSerializationContext context) {
            MPPoint value = (MPPoint) obj;
            JsonObject ret = new JsonObject();
            ret.addProperty("type", "Feature");
            JsonObject geometry = new JsonObject();
            JsonObject properties = new JsonObject();
            geometry.addProperty("type", value.type);
            JsonArray coordinates_1 = new JsonArray();
            // Writes every stored value, so a floor index appears as a third coordinate when
            // present.
            for (double aDouble : value.coordinates) {
                coordinates_1.add(aDouble);
            }
            geometry.add("coordinates", coordinates_1);
            ret.add("geometry", geometry);
            ret.add("properties", properties);
            return ret;
        }
    }
}
