package com.quadarix.googlemaps.services.directions.enums;

/**
 * The unit systems of the Google Directions API. Names are sent lowercased.
 */
public enum Units {
    METRIC, IMPERIAL
}
