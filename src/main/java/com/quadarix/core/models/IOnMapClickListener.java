package com.quadarix.core.models;

/**
 * Called with the position of a click on the map.
 */
public interface IOnMapClickListener {
    void onMapClick(MPLatLng latLng);
}
