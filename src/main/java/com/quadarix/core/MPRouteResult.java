package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class defining the results of a route query. This contains a list of routes, as well as the status and an error message.
 */
public class MPRouteResult {

    /**
     * These fields are filled through the annotated keys or from package code. Only routes has a
     * public setter, and any of them can be null when not set.
     */
    @SerializedName("status")
    String status;

    @SerializedName("geocoded_waypoints")
    List<MPGeocodedWaypoints> geocodedWaypoints;

    @SerializedName("routes")
    List<MPRoute> routes;

    @SerializedName("error_message")
    String errorMessage;

    /**
     * @return The errormessage returned from the route query.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return An array of geocoded waypoints
     */
    public List<MPGeocodedWaypoints> getGeocoded_waypoints() {
        return geocodedWaypoints;
    }

    /**
     * @return The route(s) generated from the provided parameters.
     */
    public List<MPRoute> getRoutes() {
        return routes;
    }

    /**
     * @return The status of the route query.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Update the list of routes specified in the route query.
     * 
     * @param routes The new list of routes.
     */
    public void setRoutes(List<MPRoute> routes) {
        // Replaces the list reference without copying it.
        this.routes = routes;
    }
    
}
