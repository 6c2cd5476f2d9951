package com.quadarix.core.models;

/**
 * A location on the map defined by its latitude and longitude.
 */
public class MPLatLng {

    private double lat;
    private double lng;

    /**
     * Creates an MPLatLng based on a given latitude and longitude,
     * and coordinates must be in decimal degrees format.
     *
     * @param lat the latitude in decimal degrees
     * @param lng the longitude in decimal degrees
     */
    public MPLatLng(final double lat, final double lng){
        // Values are stored as given; no range check is made on latitude or longitude.
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Instantiates a new MPLatLng from another MPLatLng. The previous values of the attributes are
     * copied to the new MPLatLng.
     *
     * @param toCopy MPLatLng to copy values from
     */
    public MPLatLng(final MPLatLng toCopy){
        // Copies the two coordinates, so later changes to either object leave the other as it is.
        this.lat = toCopy.lat;
        this.lng = toCopy.lng;
    }

    /**
     * Get the latitude of this MPLatLng
     * @return value of the latitude
     */
    public double getLat() { return this.lat; }

    /**
     * Get the longitude of this MPLatLng
     * @return value of the longitude
     */
    public double getLng() { return this.lng; }

    /**
     * Set the latitude of this MPLatLng
     * @param lat latitude value
     */
    public void setLat(float lat) { this.lat = lat; }

    /**
     * Set the longitude of this MPLatLng
     * @param lng longitude value
     */
    public void setLng(float lng) { this.lng = lng; }

    @Override
    public String toString() {
        // Example: MPLatLng(55.5, 12.25) gives "lat/lng: (55.5,12.25)", with no space after the
        // comma.
        return new StringBuilder("lat/lng: (").append(lat).append(",").append(lng).append(")").toString();
    }
}
