package com.quadarix.googlemaps.services.directions.enums;

/**
 * The features a Google directions route can avoid. Names are sent lowercased.
 */
public enum Avoid {
    TOLLS, HIGHWAYS, FERRIES, INDOOR
}
