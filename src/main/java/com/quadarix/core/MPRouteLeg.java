package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import com.quadarix.core.models.MPLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Class defining a leg in a route. This contains a list of steps, which in turn contains information about geographic coordinates, distances and times.
 */
public class MPRouteLeg {
    @SerializedName("arrival_time")
    private MPRouteProperty arrivalTime;

    @SerializedName("departure_time")
    private MPRouteProperty departureTime;

    @SerializedName("start_address")
    private String startAddress;

    @SerializedName("end_address")
    private String endAddress;

    @SerializedName("start_location")
    private MPRouteCoordinate startLocation;

    @SerializedName("end_location")
    private MPRouteCoordinate endLocation;

    @SerializedName("distance")
    private MPRouteProperty distance;

    @SerializedName("duration")
    private MPRouteProperty duration;

    @SerializedName("steps")
    private List<MPRouteStep> steps;

    /**
     * These lists are built from steps on first use. setSteps clears them, but changing the steps
     * list in place leaves them stale.
     */
    private List<MPPoint> points;
    private List<MPLatLng> latLngs;
    private List<MPRouteCoordinate> geometry;
    /**
     * Defaults to false, and the copy constructor does not carry it over.
     */
    private boolean quadaRix;

    /**
     * Distance and duration stay null here. getDistance and getDuration need them to be set first.
     */
    public MPRouteLeg() {
        this.steps = new ArrayList<>();
    }

    void setEndLocation(MPRouteCoordinate endLocation) {
        this.endLocation = endLocation;
    }

    /**
     * Values are wrapped without text or time zone, and the steps list is kept by reference.
     */
    public MPRouteLeg(float distance, float duration, MPPoint start, MPPoint end, List<MPRouteStep> steps) {
        this.distance = new MPRouteProperty(distance);
        this.duration = new MPRouteProperty(duration);
        this.startLocation = new MPRouteCoordinate(start);
        this.endLocation = new MPRouteCoordinate(end);
        this.arrivalTime = null;
        this.departureTime = null;
        this.steps = steps;
    }


    /**
     * Defines whether the leg is a QuadaRix leg.
     *
     * @param isQuadaRix true if it is a QuadaRix leg, false otherwise.
     */
    void setQuadaRix(boolean isQuadaRix) {
        quadaRix = isQuadaRix;
    }

    /**
     * Standard copy constructor
     */
    public MPRouteLeg(MPRouteLeg leg) {
        // Only the numeric values are copied, so text and time zone are lost. Arrival and
        // departure times are dropped.
        distance = new MPRouteProperty(leg.getDistance());
        duration = new MPRouteProperty(leg.getDuration());
        // The start and end come from the first and last step's points, not from this leg's own
        // locations.
        startLocation = leg.getStartPoint() != null ? new MPRouteCoordinate(leg.getStartPoint()) : null;
        endLocation = leg.getEndPoint() != null ? new MPRouteCoordinate(leg.getEndPoint()) : null;
        arrivalTime = null;
        departureTime = null;
        startAddress = leg.getStartAddress();
        endAddress = leg.getEndAddress();
        // The list is new, but the step objects are shared with the source leg.
        steps = new ArrayList<>(leg.getSteps());
    }

    /**
     * @param distance  total distance of route leg
     * @param duration  total time required for route leg
     * @param startLoc  route leg start point
     * @param endLoc    route leg end point
     * @param steps     list of route steps that make up the route leg
     */
    public MPRouteLeg(MPRouteProperty distance, MPRouteProperty duration, MPPoint startLoc, MPPoint endLoc, List<MPRouteStep> steps) {
        this.distance = distance;
        this.duration = duration;
        this.startLocation = new MPRouteCoordinate(startLoc);
        this.endLocation = new MPRouteCoordinate(endLoc);
        this.arrivalTime = null;
        this.departureTime = null;
        this.steps = steps;
    }

    void setStartLocation(MPRouteCoordinate startLocation) {
        this.startLocation = startLocation;
    }

    /**
     * @return Returns the distance (in meters) covered by this leg of the trip from the origin to the destination.
     */
    public float getDistance() {
        return distance.getValue();
    }

    /**
     * @return Returns the duration (in seconds) of this leg of the trip from the origin to the destination.
     */
    public float getDuration() {
        return duration.getValue();
    }

    /**
     * @return Human readable address (usually a street address) reflecting the end location of this leg of the trip.
     */
    public String getEndAddress() {
        return endAddress;
    }

    /**
     * @return Returns the name for the floor the end location of this leg refers to
     */
    public String getEndFloorName() {
        // Uses endLocation if set, otherwise the last step's end location, and "" when there are
        // no steps.
        MPRouteCoordinate coo = endLocation;
        if (coo == null) {
            if (steps != null && steps.size() > 0) {
                coo = steps.get(steps.size() - 1).getEndLocation();
            } else {
                return "";
            }
        }

        return coo.getFloorName();
    }

    /**
     * @return Contains the latitude/longitude coordinates of the given end location of this leg of the trip.
     */
    public MPRouteCoordinate getEndLocation() {
        return endLocation;
    }

    /**
     * Derived from the last step, not from endLocation. Returns null when there are no steps.
     */
    public MPPoint getEndPoint() {
        MPPoint ep = null;
        if (steps.size() > 0) {
            ep = steps.get(steps.size() - 1).getEndPoint();
        }

        return ep;
    }

    /**
     * Combined geometry list of all steps
     *
     * @return a List<MPRouteCoordinate> representing the geometry of this particular leg of the route
     */
    public List<MPRouteCoordinate> getGeometry() {
        // Null steps and null step geometries are skipped. Each step's coordinates are appended in
        // order without merging shared points.
        if (geometry == null) {
            geometry = new ArrayList<>();
            for (MPRouteStep step : steps) {
                if (step != null) {
                    List<MPRouteCoordinate> stepList = step.getGeometry();
                    if (stepList != null) {
                        geometry.addAll(stepList);
                    }
                }
            }
        }
        return geometry;
    }

    /**
     * Combined MPLatLng points of all steps
     *
     * @return the MPLatLng points of this leg
     */
    public List<MPLatLng> getLatLngs() {
        // Unlike getGeometry, this loop does not skip null steps. The capacity is only an initial
        // size.
        if (latLngs == null) {
            latLngs = new ArrayList<>(steps.size());
            for (MPRouteStep step : steps) {
                latLngs.addAll(step.getLatLngs());
            }
        }
        return latLngs;
    }

    /**
     * Build this leg 2D map points coordinates
     *
     * @return the points of all steps of this leg
     */
    public List<MPPoint> getPoints() {
        if (points == null) {
            points = new ArrayList<>();
            for (MPRouteStep step : steps) {
                points.addAll(step.getPoints());
            }
        }

        return points;
    }

    /**
     * @return Human readable address (usually a street address) reflecting the start location of this leg of the trip.
     */
    public String getStartAddress() {
        return startAddress;
    }

    /**
     * @return Returns the name for the floor the start address of this leg refers to.
     */
    public String getStartFloorName() {
        // Uses startLocation if set, otherwise the first step's start location, and "" when there
        // are no steps.
        MPRouteCoordinate coo = startLocation;
        if (coo == null) {
            if (steps != null && steps.size() > 0) {
                coo = steps.get(0).getStartLocation();
            } else {
                return "";
            }
        }

        return coo.getFloorName();
    }

    /**
     * @return Contains the latitude/longitude coordinates of the given start location of this leg of the trip.
     */
    public MPRouteCoordinate getStartLocation() {
        return startLocation;
    }

    /**
     * Derived from the first step, not from startLocation.
     */
    public MPPoint getStartPoint() {
        return steps.size() > 0 ? steps.get(0).getStartPoint() : null;
    }

    /**
     * @return An array of steps denoting information about each separate step of the leg of the journey.
     */
    public List<MPRouteStep> getSteps() {
        return steps;
    }

    /**
     * Determines if this leg is a QuadaRix leg.
     *
     * @return true if it is a QuadaRix leg, false otherwise
     */
    public boolean isQuadaRix() {
        return quadaRix;
    }

    /**
     * Sets the length/straight distance of this leg of the route. The distance is presented as a value in meters.
     *
     * @param d A MPRouteProperty denoting the length/straight distance of this leg of the route in meters.
     */
    public void setDistance(MPRouteProperty d) {
        this.distance = d;
    }

    /**
     * Sets the duration time of this leg of the route. The duration is presented as a value in seconds.
     *
     * @param d A MPRouteProperty denoting the duration of this leg of the route in seconds.
     */
    public void setDuration(MPRouteProperty d) {
        this.duration = d;
    }

    /**
     * Sets the end address for this leg of the route.
     *
     * @param name A String defining the humanreadable name/address of the end location of this leg of the route.
     */
    public void setEndAddress(String name) {
        this.endAddress = name;
    }

    /**
     * Sets the start address for this leg of the route.
     *
     * @param name A String defining the humanreadable name/address of the start location of this leg of the route.
     */
    public void setStartAddress(String name) {
        this.startAddress = name;
    }

    /**
     * Sets list of steps (if any) denoting one or more part of this leg of the route.
     * <p>
     * An example of a step could be a turn by turn location or direction.
     *
     * @param s a list of steps for the leg of the journey.
     */
    public void setSteps(List<MPRouteStep> s) {
        // Clearing the caches makes geometry, points and latLngs rebuild from the new list.
        this.steps = s;
        this.geometry = null;
        this.points = null;
        this.latLngs = null;

    }

}
