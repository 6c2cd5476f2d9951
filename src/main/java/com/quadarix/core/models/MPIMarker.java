package com.quadarix.core.models;

/**
 * A marker drawn by the map provider.
 */
public interface MPIMarker {
    /**
     * @return the id of the location the marker shows, or null
     */
    String getId();
}
