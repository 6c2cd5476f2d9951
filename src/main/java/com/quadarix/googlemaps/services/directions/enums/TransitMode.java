package com.quadarix.googlemaps.services.directions.enums;

/**
 * The transit modes of the Google Directions API. Names are sent lowercased.
 */
public enum TransitMode {
    BUS, SUBWAY, TRAIN, TRAM, RAIL
}
