package com.quadarix.core;

/**
 * Interface for receiving QuadaRix extrusion click events.
 */
public interface MPOnExtrusionClickListener {
    /**
     * Called when a QuadaRix extrusion is clicked.
     *
     * @param id id of the clicked extrusions feature
     */
    void onExtrusionClicked(String id);
}
