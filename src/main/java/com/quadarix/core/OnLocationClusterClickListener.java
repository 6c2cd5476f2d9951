package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

import java.util.List;

public interface OnLocationClusterClickListener {
    /**
     * @return true if the click was handled; false lets the camera zoom to the cluster
     */
    boolean onLocationClusterClick(MPLatLng center, List<MPLocation> locations);
}
