/*
 * Single-method callback that hands its implementer an MPBuilding and an int floor.
 */
package com.quadarix.core;

public interface OnFloorUpdateListener {
    void onFloorUpdate(MPBuilding building, int floor);
}
