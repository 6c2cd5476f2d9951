package com.quadarix.core;

/**
 * Told when a location receives a live update of the domain type it was registered for.
 */
public interface OnLiveLocationUpdateListener {
    void onLocationReceivedLiveUpdate(MPLocation location);
}
