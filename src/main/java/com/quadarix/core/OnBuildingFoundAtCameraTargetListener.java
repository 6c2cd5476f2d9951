/*
 * Single-method callback that hands its implementer one MPBuilding.
 */
package com.quadarix.core;

public interface OnBuildingFoundAtCameraTargetListener {
    void onBuildingFoundAtCameraTarget(MPBuilding building);
}
