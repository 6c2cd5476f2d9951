package com.quadarix.core.models;

/**
 * Called when a marker on the map is clicked. Returning true consumes the click.
 */
public interface MPOnMarkerClickListener {
    boolean onMarkerClick(MPIMarker marker);
}
