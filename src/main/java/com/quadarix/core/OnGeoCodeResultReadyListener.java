package com.quadarix.core;

import com.quadarix.core.models.MPGeoCodeResult;

/**
 * Receives the result of a reverse geocode.
 */
public interface OnGeoCodeResultReadyListener {
    void onGeoCodeResultReady(MPGeoCodeResult result);
}
