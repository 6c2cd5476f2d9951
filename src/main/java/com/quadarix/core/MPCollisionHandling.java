package com.quadarix.core;

/**
 * What the map does when markers of two locations overlap.
 */
public enum MPCollisionHandling {
    ALLOW_OVERLAP,
    REMOVE_ICON_AND_LABEL,
    REMOVE_LABEL_FIRST,
    REMOVE_ICON_FIRST;

    public boolean ofType(MPCollisionHandling other) {
        return this == other;
    }
}
