package com.quadarix.googlemaps.services.directions.enums;

/**
 * The travel modes of the Google Directions API. Names are sent lowercased.
 */
public enum TravelMode {
    WALKING, TRANSIT, BICYCLING, DRIVING
}
