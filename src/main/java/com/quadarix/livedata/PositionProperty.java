package com.quadarix.livedata;

import com.quadarix.core.MPPoint;

/**
 * This object inherits all properties from the general object, e.g. domainType and timestamp
 */
public class PositionProperty extends LiveUpdate {
    int floorIndex;
    MPPoint point;

    PositionProperty(int floorIndex, MPPoint point, LiveUpdate update) {
        super(update);
        this.floorIndex = floorIndex;
        this.point = point;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public MPPoint getPoint() {
        return point;
    }
}
