package com.quadarix.core;

import android.graphics.Point;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPVisibleRegion;

/**
 * Converts between screen points and map coordinates for one camera state.
 */
public interface MPIProjection {
    MPLatLng fromScreenLocation(Point point);

    Point toScreenLocation(MPLatLng latLng);

    MPVisibleRegion getVisibleRegion();

    float getZoom();

    float getNativeZoom();

    float getMaxZoom();
}
