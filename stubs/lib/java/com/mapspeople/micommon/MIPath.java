// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;

/** A ring or polyline of coordinates. getCoordinates hands out a mutable copy. */
public final class MIPath {
    private final ArrayList<MICoordinate> coordinates;

    public MIPath(ArrayList<MICoordinate> coordinates) {
        this.coordinates = new ArrayList<>(coordinates);
    }

    public ArrayList<MICoordinate> getCoordinates() {
        return new ArrayList<>(coordinates);
    }
}
