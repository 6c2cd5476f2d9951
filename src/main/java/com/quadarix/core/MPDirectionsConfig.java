package com.quadarix.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * For internal use. This class is used to configure the MPDirections to do a route search.
 * The MPDirectionsConfig has its own Builder and allows the developer to configure search options like:
 * <ul>
 * <li>Language</li>
 * <li>Travelmode</li>
 * <li>AvoidedWayTypes</li>
 * <li>ArrivalTime</li>
 * <li>DepartureTime</li>
 * </ul>
 */

public class MPDirectionsConfig {

    private final boolean isDeparture;

    private final String travelMode;

    private final Date time;

    private final List<String> avoidedWayTypes;

    private final OnRouteResultListener routeResultListener;

    final String language;

    /**
     * The list is stored as given, not copied, so this config shares it with the Builder that
     * created it.
     */
    MPDirectionsConfig(List<String> wayTypes, String travelMode, Date time, boolean isDeparture, String language, OnRouteResultListener routeResultListener) {
        this.travelMode = travelMode;
        this.time = time;
        this.routeResultListener = null;
        this.isDeparture = isDeparture;
        this.avoidedWayTypes = wayTypes;
        this.language = language;
    }

    /**
     * Returns a list of avoided way types that has been set for this {@code MPDirectionsConfig}.
     * @return Avoided way types.
     */
    public List<String> getAvoidedWayTypes() {
        // This is the same list the Builder filled, so changes made through it show up in this
        // config and in the Builder.
        return avoidedWayTypes;
    }

    /**
     * Returns whether the time provided is for departure or for arrival.
     * @return {@code true} -> Departure time, {@code false} -> Arrival time
     */
    public boolean getIsDeparture () {
        return this.isDeparture;
    }

    /**
     * Returns the selected language.
     * @return Selected language.
     */
    public String getLanguage () {
        return this.language;
    }

    /**
     * Returns the route request final state callback.
     * @return Route request final state callback.
     */
    public OnRouteResultListener getRouteResultListener() {
        return routeResultListener;
    }

    /**
     * Returns the departure or arrival time of the journey.
     * @return the departure or arrival time of the journey.
     */
    public Date getTime () {
        return this.time;
    }

    /**
     * Returns the travel mode that has been set for calculating routes.
     * @return Travel mode that has been set for calculating routes.
     */
    public String getTravelMode () {
        return this.travelMode;
    }

    /**
     * Defaults apply when a setter is never called: travel mode "WALKING", no time, departure
     * semantics, language "en" and no avoided way types.
     */
    static class Builder {

        private final List<String> avoidedWayTypes;

        private String travelMode = "WALKING";
        private Date time = null;
        private boolean isDeparture = true;

        private String language;

        public Builder() {
            this.language = "en";
            avoidedWayTypes = new ArrayList<>();
        }

        public Builder setTravelMode(String travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        /**
         * Arrival and departure share one time field, so whichever of setArrivalTime or
         * setDepartureTime is called last decides both the time and isDeparture.
         */
        public Builder setArrivalTime(Date time) {
            this.time = time;
            this.isDeparture = false;
            return this;
        }

        public Builder setDepartureTime(Date time) {
            this.time = time;
            this.isDeparture = true;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Entries are appended as given, so duplicates and null are kept.
         */
        public Builder addAvoidedWayType(String type) {
            this.avoidedWayTypes.add(type);
            return this;
        }

        /**
         * Every build passes the same list, so configs built from one Builder share their avoided
         * way types.
         */
        public MPDirectionsConfig build() {
            // The route result listener is intentionally left null.
            return new MPDirectionsConfig(avoidedWayTypes, travelMode, time, isDeparture, language, null);
        }
    }
}
