/*
 * Single-method callback that hands its implementer one int floor index.
 */
package com.quadarix.core;

public interface OnFloorSelectedListener {
    void onFloorSelected(int floorIndex);
}
