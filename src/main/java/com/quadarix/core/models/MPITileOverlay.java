package com.quadarix.core.models;

/**
 * A tile overlay added to the map.
 */
public interface MPITileOverlay {
    void setVisible(boolean visible);

    boolean isVisible();

    void clearTileCache();

    void remove();
}
