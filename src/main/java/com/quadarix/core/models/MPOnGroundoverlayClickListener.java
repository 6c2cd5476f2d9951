package com.quadarix.core.models;

/**
 * Called with the id of a ground overlay that was clicked.
 */
public interface MPOnGroundoverlayClickListener {
    void onOverlayClicked(String id);
}
