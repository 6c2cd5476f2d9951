package com.quadarix.core.models;

/**
 * The four corners of the part of the map that is on screen, and the bounds around them.
 */
public class MPVisibleRegion {
    public final MPLatLng farLeft;
    public final MPLatLng farRight;
    public final MPLatLng nearLeft;
    public final MPLatLng nearRight;
    public final MPLatLngBounds latLngBounds;

    public MPVisibleRegion(MPLatLng farLeft, MPLatLng farRight, MPLatLng nearLeft, MPLatLng nearRight, MPLatLngBounds latLngBounds) {
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.latLngBounds = latLngBounds;
    }
}
