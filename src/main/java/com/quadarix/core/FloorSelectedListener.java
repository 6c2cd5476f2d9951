package com.quadarix.core;

/**
 * Told which floor a floor selector picked.
 */
public interface FloorSelectedListener {
    void onFloorSelected(MPFloor floor);
}
