package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Draws a route leg on a map provider's map and moves its camera to it.
 */
public interface MPIRouteRenderer {

    /**
     * Draws the path with start and end markers, optionally with an animated line on top.
     */
    void apply(List<MPPoint> points, int pathColor, int animatedPathColor, int pathWidth, int animatedPathWidth,
               boolean animate, boolean animateLoop, long animationDuration,
               @Nullable MPViewModel markerFrom, @Nullable MPViewModel markerTo);

    /**
     * Removes the drawn path and markers.
     */
    void clear();

    /**
     * Fits the camera to the points inside the given padding in pixels.
     */
    void moveCamera(List<MPPoint> points, boolean animated, int animationDuration, float tilt, MPCameraViewFitMode fitMode,
                    int leftPadding, int topPadding, int rightPadding, int bottomPadding);

    void setOnRouteMarkerClickedListener(@Nullable MPOnRouteMarkerClickedListener listener);

    /**
     * Told when a route marker is tapped, with the marker's tag ("START_MARKER" or "END_MARKER").
     */
    interface MPOnRouteMarkerClickedListener {
        void onRouteMarkerClicked(String tag);
    }
}
