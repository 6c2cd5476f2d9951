package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

import java.util.List;

public interface MPOnMapClickListener {
    /**
     * @param locations the locations at the tapped point
     * @return true if the click was handled
     */
    boolean onMapClick(MPLatLng latLng, List<MPLocation> locations);
}
