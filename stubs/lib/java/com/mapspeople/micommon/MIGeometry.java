// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

public final class MIGeometry {
    private final MICoordinate position;
    private final MICoordinateBounds bounds;

    public MIGeometry(MICoordinate position, MICoordinateBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    public MICoordinate getPosition() {
        return position;
    }

    public MICoordinateBounds getBounds() {
        return bounds;
    }
}
