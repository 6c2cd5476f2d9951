package com.quadarix.googlemaps.services.directions.enums;

/**
 * The traffic models of the Google Directions API. Names are sent lowercased.
 */
public enum TrafficModel {
    BEST_GUESS, PESSIMISTIC, OPTIMISTIC
}
