// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

/** North-east corner first, then south-west. */
public final class MICoordinateBounds {
    private final MICoordinate northeast;
    private final MICoordinate southwest;

    public MICoordinateBounds(MICoordinate northeast, MICoordinate southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public MICoordinate getNortheast() {
        return northeast;
    }

    public MICoordinate getSouthwest() {
        return southwest;
    }
}
