package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

/**
 * Reference object holding information about which leg, which sub-step and the projection point of a search point
 * for a specific route path (leg)
 *
 */
public class MPRouteSegmentPath {
    /**
     * Route.legs array index
     */
    public int leg = -1;
    /**
     * Route.legs.steps index
     */
    public int step = -1;
    /**
     * Projected point onto a specific route path (leg.step)
     */
    public MPLatLng projection;

    /**
     * -1 for leg and step, with a null projection, means nothing was found.
     * findNearestSegmentPathFromPoint returns this state when no segment is on the floor.
     */
    public MPRouteSegmentPath() {
    }

    /**
     * Projection stays null with this constructor.
     */
    public MPRouteSegmentPath(int leg, int step) {
        this.leg = leg;
        this.step = step;
    }
}
