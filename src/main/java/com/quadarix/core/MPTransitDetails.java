/*
 * Holds the transit part of a route step as Gson reads it from snake_case JSON keys; the nested
 * Stop, Line and Vehicle types are read the same way. Objects only have getters, and a key missing
 * from the JSON leaves its field null, or 0 for numStops.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Public transit details of a route step: the stops, times, headsign and line.
 */
public class MPTransitDetails {
    /**
     * Where the ride boards; each stop carries a name and an MPRouteCoordinate.
     */
    @SerializedName("departure_stop")
    private Stop departureStop;
    @SerializedName("arrival_stop")
    private Stop arrivalStop;
    /**
     * Times are parsed as MPRouteProperty objects rather than plain numbers.
     */
    @SerializedName("departure_time")
    private MPRouteProperty departureTime;
    @SerializedName("arrival_time")
    private MPRouteProperty arrivalTime;
    @SerializedName("headsign")
    private String headsign;
    /**
     * Stays 0 when the key is absent, so 0 cannot be told apart from a missing value.
     */
    @SerializedName("num_stops")
    private int numStops;
    @SerializedName("line")
    private Line line;

    public Stop getDepartureStop() {
        return departureStop;
    }

    public Stop getArrivalStop() {
        return arrivalStop;
    }

    public MPRouteProperty getDepartureTime() {
        return departureTime;
    }

    public MPRouteProperty getArrivalTime() {
        return arrivalTime;
    }

    public String getHeadsign() {
        return headsign;
    }

    public int getNumStops() {
        return numStops;
    }

    public Line getLine() {
        return line;
    }

    public static class Stop {
        @SerializedName("name")
        private String name;
        @SerializedName("location")
        private MPRouteCoordinate location;

        public String getName() {
            return name;
        }

        public MPRouteCoordinate getLocation() {
            return location;
        }
    }

    public static class Line {
        @SerializedName("name")
        private String name;
        @SerializedName("short_name")
        private String shortName;
        /**
         * The colour is kept as the raw JSON string and is not parsed here.
         */
        @SerializedName("color")
        private String color;
        @SerializedName("vehicle")
        private Vehicle vehicle;

        public String getName() {
            return name;
        }

        public String getShortName() {
            return shortName;
        }

        public String getColor() {
            return color;
        }

        public Vehicle getVehicle() {
            return vehicle;
        }
    }

    public static class Vehicle {
        @SerializedName("name")
        private String name;
        /**
         * The vehicle type is kept as the raw JSON string.
         */
        @SerializedName("type")
        private String type;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
