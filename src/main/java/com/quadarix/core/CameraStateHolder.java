/*
 * Caches the camera position and projection read from a map provider, plus a center point that
 * callers set themselves. The cached values change only in setMapProvider or the refresh methods,
 * which need a provider to have been set.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

class CameraStateHolder {

    private MPIMapProvider mapProvider;
    private MPCameraPosition cameraPosition;
    private MPIProjection projection;
    private MPLatLng center;


    CameraStateHolder(MapControl mapControl) {

    }

    /**
     * A null provider clears only the reference; the cached position and projection keep their old
     * values.
     */
    void setMapProvider(MPIMapProvider provider) {
        mapProvider = provider;
        if( mapProvider != null) {
            cameraPosition = mapProvider.getCameraOperator().getCameraPosition();
            projection = mapProvider.getCameraOperator().getProjection();
        }
    }

    MPIMapProvider getMapProvider() {
        return mapProvider;
    }

    MPCameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Unlike getZoom there is no fallback, so this throws NullPointerException before any position
     * has been read.
     */
    float getBearing() {
        return cameraPosition.getBearing();
    }

    float getZoom() {
        if(cameraPosition != null) {
            return cameraPosition.getZoom();
        } else {
            // Stands in as the zoom until a provider has supplied a camera position.
            return 15.0f;
        }
    }

    void setCenter(MPLatLng center) {
        this.center = center;
    }

    MPLatLng getCenter() {return this.center;}

    MPIProjection getProjection() {
        return projection;
    }

    /**
     * Gives null, after logging, when the projection throws IllegalStateException.
     */
    MPLatLngBounds getVisibleBounds() {
        MPLatLngBounds result = null;

        try {
            result = projection.getVisibleRegion().latLngBounds;
        } catch (IllegalStateException ise) {
            MPDebugLog.LogE("f3", "IllegalStateException caught: " + ise.getMessage());
        }

        return result;
    }

    void refreshCameraPosition() {
        cameraPosition = mapProvider.getCameraOperator().getCameraPosition();
    }

    void refreshProjection() {
        projection = mapProvider.getCameraOperator().getProjection();
    }

}
