package com.quadarix.googlemaps.services.directions.enums;

/**
 * The transit routing preferences of the Google Directions API. Names are sent lowercased.
 */
public enum TransitRoutingPreference {
    LESS_WALKING, FEWER_TRANSFERS
}
