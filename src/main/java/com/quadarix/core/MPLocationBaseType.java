package com.quadarix.core;

/**
 * The base type of a location, read from its "locationType" property.
 */
public enum MPLocationBaseType {
    VENUE,
    BUILDING,
    FLOOR,
    ROOM,
    AREA,
    ASSET,
    POI
}
