package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

/**
 * Something on the map the camera can go to: a point, or an area with bounds.
 */
public interface MPEntity {
    MPLatLngBounds getBounds();

    MPPoint getPosition();

    boolean isPoint();
}
