package com.quadarix.core.models;

/**
 * Receives the camera events of the map.
 */
public interface MPCameraEventListener {
    void onCameraEvent(MPCameraEvent event);
}
