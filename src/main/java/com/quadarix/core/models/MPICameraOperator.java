/*
 * Declares the camera calls a map provider adapter offers: instant moves, animated moves, and
 * reads of the current position and projection. Each target kind (a full position, a point with
 * optional zoom, or bounds with padding) has move and animate overloads, and only the animate ones
 * take a duration or a listener.
 */
package com.quadarix.core.models;

import com.quadarix.core.MPIProjection;

/**
 * Moves and animates the camera of the map provider, and reads its position and projection.
 * Animations with a listener report FINISHED or CANCELLED.
 */
public interface MPICameraOperator {
    void moveCamera(MPCameraPosition cameraPosition);

    void moveCamera(MPLatLng latLng);

    void moveCamera(MPLatLng latLng, float zoom);

    void moveCamera(MPLatLngBounds bounds, int padding);

    void moveCamera(MPLatLngBounds bounds, int width, int height, int padding);

    void animateCamera(MPCameraPosition cameraPosition);

    void animateCamera(MPCameraPosition cameraPosition, MPCameraEventListener listener);

    void animateCamera(MPCameraPosition cameraPosition, int durationMs, MPCameraEventListener listener);

    void animateCamera(MPLatLng latLng);

    void animateCamera(MPLatLng latLng, float zoom);

    void animateCamera(MPLatLng latLng, MPCameraEventListener listener);

    void animateCamera(MPLatLng latLng, int durationMs, MPCameraEventListener listener);

    void animateCamera(MPLatLngBounds bounds, int padding);

    void animateCamera(MPLatLngBounds bounds, int padding, MPCameraEventListener listener);

    /**
     * Duration comes before padding here, while the three-argument bounds overload takes padding
     * then listener, so swapped ints still compile.
     */
    void animateCamera(MPLatLngBounds bounds, int durationMs, int padding, MPCameraEventListener listener);

    MPCameraPosition getCameraPosition();

    MPIProjection getProjection();
}
